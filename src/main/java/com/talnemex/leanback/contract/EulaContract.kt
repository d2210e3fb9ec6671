package com.talnemex.leanback.contract

import com.talnemex.utils.AuthConfigModel

/** The EULA acceptance screen as its presenter speaks to it. */
interface EulaView {
    fun showEulaSentence(sentence: AuthConfigModel)

    // the presenter's call

    fun showEula(config: AuthConfigModel) = showEulaSentence(config)
}

/** The EULA acceptance presenter as its view speaks to it. */
interface EulaAcceptanceCallbacks {
    fun onEulaAccepted()

    // the view's call

    fun onAccept() = onEulaAccepted()
}
