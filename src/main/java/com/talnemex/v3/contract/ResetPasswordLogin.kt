package com.talnemex.v3.contract

import com.talnemex.leanback.views.actions.PhoneInputAction
import com.talnemex.utils.AnalyticsTracker
import com.talnemex.v3.items.UserAvailabilityItem

/** The first step of a password reset: the user names the account. */
object ResetPasswordLoginScreen {
    /** What the presenter tells its view. */
    interface View {
        fun showErrorRes(res: Int)

        fun showUserNotExistDialog()

        fun startConfirmationBySms(phone: String)

        fun startConfirmationByPhone(phone: String)

        fun showPhone(phone: String)

        fun selectFindButton()

        fun showKeyboard()
    }

    interface Presenter : ResetPasswordLoginContract.Presenter {
        fun continueWithPhone()

        fun onPhoneChanged(phone: String)
    }
}

/** The same screen as the guided view sees it; the presenter's calls map onto its own. */
object ResetPasswordLoginContract {
    interface View : ResetPasswordLoginScreen.View {
        val phoneInput: PhoneInputAction

        fun openPhoneVerification(phone: String)

        fun openSignUp(phoneOrEmail: String, usernameType: UserAvailabilityItem.Type)

        fun refreshPhoneInput()

        fun focusFindButton()

        fun openUsernameLogin(username: String)

        fun showUserNotFound(usernameType: UserAvailabilityItem.Type)

        override fun showErrorRes(res: Int) {
            phoneInput.setError(res)
            refreshPhoneInput()
        }

        override fun showUserNotExistDialog() = showUserNotFound(AnalyticsTracker.typeOf(phoneInput.text))

        /** The confirmation page (by SMS code or by call) follows the app's configuration. */
        override fun startConfirmationBySms(phone: String) = openPhoneVerification(phone)

        override fun startConfirmationByPhone(phone: String) = openPhoneVerification(phone)

        override fun showPhone(phone: String) {
            phoneInput.text = phone
            refreshPhoneInput()
        }

        override fun selectFindButton() = focusFindButton()

        override fun showKeyboard() = refreshPhoneInput()
    }

    interface Presenter {
        fun onFindAccountClicked()

        fun onSignUpClicked()
    }
}
