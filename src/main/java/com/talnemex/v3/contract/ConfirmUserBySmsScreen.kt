package com.talnemex.v3.contract

import com.talnemex.v3.items.PageItem

/** Confirming a new account with the code sent to its phone by SMS; then the user is signed in. */
object ConfirmUserBySmsScreen {
    interface View {
        /** The field the code is typed into. */
        val code: TextInput.View?

        /** The countdown before a code may be sent again. */
        val resendCodeTimer: CountdownTimer.View?

        fun showPhoneToConfirm(phone: String)

        fun showCancelRegistrationDialog()

        fun showCodeSendingError()

        fun enableConfirmationButton()

        fun disableConfirmationButton()

        fun enableResendCode()

        fun disableResendCode()

        fun goToMainPage(page: PageItem)
    }

    interface Presenter {
        fun backToSignIn()

        fun cancelRegistration()

        fun confirmUser()

        fun resendCode()
    }
}
