package com.talnemex.v3.contract

import com.talnemex.utils.SentenceWithLinks
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.utils.SmartLock

/** What the sign-up presenter tells its view: the credentials form, then the EULA to accept. */
interface SignUpView {
    fun usernameInput(): TextInput.View?

    fun passwordInput(): TextInput.View?

    fun router(): Router

    /** Whether the user agreed to the consent offered with the EULA. */
    fun isConsentChecked(): Boolean

    fun showCredentialsInput(usernameFormat: String?, authType: AuthConfigItem.AuthType, passwordMinLength: Int, passwordMaxLength: Int)

    fun showEulaAcceptance(eula: SentenceWithLinks)

    fun enableContinueButton()

    fun disableContinueButton()

    fun showUsernameAlreadyRegistered(type: UserAvailabilityItem.Type?)

    fun showSignUpError()

    fun showCancelRegistrationDialog()

    fun showSmartLockResolution(resolvable: SmartLock.Resolvable)
}

/** What the sign-up view asks of its presenter. */
interface SignUpPresenterContract {
    fun continueToEula()

    fun acceptEula()

    /** Leaves the registration. */
    fun onCancel()

    fun onViewStopped()

    fun onViewDestroyed()
}

/** The TV sign-up screen's view. */
interface SignUpContract : SignUpView
