package com.talnemex.v3.contract

import com.talnemex.androidtv.mvp.view.PinCodeValidatorView

/** The phone's security page: its switches and the PIN dialog of the presenter's checks. */
object Security {
    interface View : SecurityViewContract {
        val pinCodeValidatorView: PinCodeValidatorView

        override fun getValidator(): PinCodeValidatorContract = pinCodeValidatorView
    }

    interface Presenter : SecurityActions {
        fun enablePin() = createPin()

        fun disablePin() = dropPin()
    }
}
