package com.talnemex.v3.contracts

import com.talnemex.ad.AdPlayerState

/** The ad web player over the content player. */
object AdPlayer {
    interface View {
        fun renderState(state: AdPlayerState)
    }

    interface Presenter
}
