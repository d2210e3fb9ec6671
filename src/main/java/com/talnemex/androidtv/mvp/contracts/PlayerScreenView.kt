package com.talnemex.androidtv.mvp.contracts

import com.talnemex.androidtv.mvp.presenter.player.PlayerScreenStateUi
import com.talnemex.v3.contract.PinCodeValidatorContract

/** The player screen as its presenter speaks to it. */
interface PlayerScreenView {
    /** Where the PIN is asked for content that needs it. */
    val pinCodeValidatorView: PinCodeValidatorContract?

    fun showState(state: PlayerScreenStateUi)

    fun close()
}
