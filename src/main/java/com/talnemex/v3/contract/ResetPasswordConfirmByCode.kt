package com.talnemex.v3.contract

/** Confirming a password reset with the code sent to the account's phone or email. */
interface ResetPasswordConfirmByCodeScreen {
    fun submitCode(code: String)

    fun resendCode()
}

/** What the presenter tells its view. */
interface ResetPasswordConfirmByCodeView {
    fun setResendButtonEnabled(enabled: Boolean)

    /** Whole seconds left before a code may be sent again. */
    fun showResendTimer(secondsLeft: Long)

    fun showError(messageRes: Int)

    /** The code is valid: on to the new password. */
    fun showEnterNewPassword(phoneOrEmail: String, code: String)
}
