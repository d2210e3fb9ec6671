package com.talnemex.v3.contract

import android.content.Intent
import androidx.annotation.StringRes

/** The sign-in form: username (phone or email) and password. */
interface SignInForm {
    fun setPhone(phone: String)
}

object SignInBase {
    interface View {
        fun phoneInput(): TextInput.View?

        fun passwordInput(): TextInput.View?

        fun getSignInForm(): SignInForm?

        fun showProgress()

        fun hideProgress()

        fun showError(@StringRes titleRes: Int, message: String)

        /** Signed in: the screen goes away. */
        fun close()
    }

    interface Presenter {
        fun signIn()

        /** The answer of a screen opened for a result, such as a saved-credentials picker. */
        fun handleActivityResult(data: Intent)
    }
}
