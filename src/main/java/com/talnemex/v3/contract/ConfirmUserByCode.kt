package com.talnemex.v3.contract

/** Confirming a new account with the code sent to its phone or email. */
object ConfirmUserByCode {
    interface View {
        val resendTimerView: CountdownTimer.View?

        fun showUsername(username: String)

        fun showProgress()

        fun hideProgress()

        fun showCodeError(messageRes: Int?)

        fun enableResend(enabled: Boolean)

        fun close()
    }

    interface Presenter {
        fun submitCode(code: String)

        fun resendCode()
    }
}
