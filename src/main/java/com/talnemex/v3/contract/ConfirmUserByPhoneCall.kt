package com.talnemex.v3.contract

/** Confirming a new account by a phone call made from its phone number. */
object ConfirmUserByPhoneCallScreen {
    enum class State {
        Idle,
        Loading,
        Error,
        Completed
    }

    interface View {
        fun showState(state: State, phone: String)

        fun goToPhoneDialer(phone: String)

        fun goToMainPage()
    }

    interface Presenter {
        fun requestPhoneCall()
    }
}

/** The TV screen of the confirmation by phone call. */
object ConfirmUserByPhoneCall {
    interface View {
        fun showState(state: ConfirmUserByPhoneCallScreen.State, phone: String)

        fun goToMainPage()

        fun goToSignIn()
    }

    interface Presenter {
        /** Waits for the call again after an error. */
        fun retry()

        /** Gives up the registration: the user goes back to sign in. */
        fun cancelRegistration()
    }
}
