package com.talnemex.v3.contract

import rx.Single

/** Confirming a password reset with the code sent by SMS; the code may be read from the SMS itself. */
object ResetPasswordConfirmBySmsScreen {
    interface View {
        /** The code is valid: on to the new password. */
        fun goToPasswordInput(phone: String, code: String)

        /** Asks whether the code may be read from incoming SMS (the permission included); emits the answer. */
        fun prepareSmsCodeRead(): Single<Boolean>

        fun setEnabledResendButton(enable: Boolean)

        /** Whole seconds left before a code may be sent again. */
        fun setSecondsToResend(seconds: Long)

        fun showErrorRes(errrorRes: Int)
    }

    interface Presenter {
        fun resendCode()

        fun sendCode(code: String)
    }
}
