package com.talnemex.v3.contract

/** Confirming a password reset by a phone call: the server lets the reset through once the call is made. */
object ResetPasswordConfirmByPhoneCallScreen {
    enum class State {
        Idle,
        Loading,
        Error
    }

    interface View {
        fun showState(state: State, phone: String)

        fun goToPasswordInput(phone: String)

        fun goToPhoneDialer(phone: String)
    }

    interface Presenter {
        fun requestPhoneCall()
    }
}

/** What the TV screen's presenter offers. */
interface ResetPasswordConfirmByPhoneCallPresenterContract {
    /** Shows that the call is awaited. */
    fun requestCall()
}

/** What the TV screen's presenter tells its view. */
interface ResetPasswordConfirmByPhoneCallView {
    fun showDeviceId(deviceId: String)

    fun showState(state: ResetPasswordConfirmByPhoneCallScreen.State, deviceId: String)

    /** The call went through: the password may now be set anew. */
    fun showPhoneCallSent(phone: String)
}
