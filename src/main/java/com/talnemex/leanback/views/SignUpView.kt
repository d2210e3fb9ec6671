/*
 * Runs sign-up as two SignInStepFragments shown through the host. The credentials step is built in
 * init, and its edits go to each input's TextInputPresenter. The continue button starts disabled
 * until enableContinueButton. Continue asks the presenter for the license step, which
 * showEulaAcceptance creates once and later only updates, and which showCredentialsInput pops
 * again. isConsentChecked exposes the consent box. The taken-username and cancel dialogs route
 * onward and then finish the activity.
 */
package com.talnemex.leanback.views

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import androidx.leanback.widget.GuidedAction
import com.talnemex.leanback.utils.guided.GuidedStepsHost
import com.talnemex.lib.R
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.PresenterAware
import com.talnemex.utils.SentenceWithLinks
import com.talnemex.v3.contract.SignUpContract
import com.talnemex.v3.contract.TextInput
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.presenter.PhoneOrEmailPresenter
import com.talnemex.v3.presenter.SignUpPresenter
import com.talnemex.v3.presenter.TextInputPresenter
import com.talnemex.v3.utils.SmartLock

/**
 * Sign-up in two guided steps: the username and password with a continue button, then the license
 * sentence with the consent box and the accept button.
 */
class SignUpView(
    private val host: GuidedStepsHost,
    private val activity: Activity,
    authType: AuthConfigItem.AuthType,
    private val router: Router
) : MvpView<SignUpPresenter>(), SignUpContract {

    /**
     * Ids run 1 to 5 in declaration order: username, password, continue, consent, accept. They are
     * unique across both steps because refreshAction finds rows by id.
     */
    private var nextId = 1L

    private val credentialsStep = SignInStepFragment()
    /**
     * Null while the form is showing; set when the license step is pushed and cleared before it is
     * popped.
     */
    private var eulaStep: SignInStepFragment? = null

    private val usernameAction: GuidedAction = GuidedAction.Builder(activity)
        .id(nextId++)
        .title("")
        .editTitle("")
        .description(activity.getString(if (authType == AuthConfigItem.AuthType.EMAIL) R.string.email_hint else R.string.phone_or_email_hint))
        .editable(true)
        .editInputType(
            if (authType == AuthConfigItem.AuthType.PHONE) InputType.TYPE_CLASS_PHONE
            else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        )
        .build()

    private val passwordAction: GuidedAction = GuidedAction.Builder(activity)
        .id(nextId++)
        .title("")
        .editTitle("")
        .description(activity.getString(R.string.password))
        .editable(true)
        .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        .editInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        .build()

    /**
     * Starts disabled; only enableContinueButton switches it on.
     */
    private val continueAction: GuidedAction = GuidedAction.Builder(activity)
        .id(nextId++)
        .title(activity.getString(R.string.continue_action))
        .enabled(false)
        .build()

    /**
     * A checkbox row whose checked state stays on this field; isConsentChecked reads it.
     */
    private val consentAction: GuidedAction = GuidedAction.Builder(activity)
        .id(nextId++)
        .title(activity.getString(R.string.sign_up_consent))
        .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
        .build()

    private val acceptAction: GuidedAction = GuidedAction.Builder(activity)
        .id(nextId++)
        .title(activity.getString(R.string.accept))
        .build()

    /**
     * Both inputs refresh rows of the credentials step only.
     */
    private val usernameInput = ActionTextInput(credentialsStep, usernameAction, if (authType == AuthConfigItem.AuthType.EMAIL) R.string.email_hint else R.string.phone_or_email_hint)
    private val passwordInput = ActionTextInput(credentialsStep, passwordAction, R.string.password)

    init {
        credentialsStep.guidanceTitle = activity.getString(R.string.sign_up)
        credentialsStep.initialActions = listOf(usernameAction, passwordAction, continueAction)
        credentialsStep.callbacks = object : SignInStepFragment.Callbacks {
            override fun onActionClicked(action: GuidedAction) {
                // The enabled check keeps clicks on a disabled continue row from reaching the
                // presenter.
                if (action === continueAction && continueAction.isEnabled) presenter?.continueToEula()
            }

            override fun onActionEdited(action: GuidedAction) {
                when (action) {
                    usernameAction -> {
                        // The edited text is in the title; a null title passes through as null.
                        usernameInput.presenter?.onTextChanged(action.title?.toString())
                        // Leaving the field checks whether the username is free.
                        (usernameInput.presenter as? PhoneOrEmailPresenter)?.onFocusChanged(false)
                    }
                    passwordAction -> passwordInput.presenter?.onTextChanged(action.title?.toString())
                }
            }
        }
        // The form is shown as soon as the view is constructed.
        host.showStep(credentialsStep)
    }

    override fun onStop() {
        presenter?.onViewStopped()
    }

    override fun usernameInput(): TextInput.View = usernameInput

    override fun passwordInput(): TextInput.View = passwordInput

    override fun router(): Router = router

    override fun isConsentChecked(): Boolean = consentAction.isChecked

    override fun showCredentialsInput(usernameFormat: String?, authType: AuthConfigItem.AuthType, passwordMinLength: Int, passwordMaxLength: Int) {
        // Shows the allowed length, for example 6 and 20 filling the string's two arguments.
        passwordAction.description = activity.getString(R.string.password_length_error, passwordMinLength, passwordMaxLength)
        credentialsStep.refreshAction(passwordAction)
        // Back from the license step to the form.
        if (eulaStep != null) {
            eulaStep = null
            // Pops the fragment manager's top back-stack entry; eulaStep is cleared first, so a
            // later showEulaAcceptance builds a fresh step.
            activity.fragmentManager.popBackStack()
        }
    }

    override fun showEulaAcceptance(eula: SentenceWithLinks) {
        // When the license step already exists, only its text changes and no second step is
        // pushed.
        eulaStep?.let {
            it.guidanceDescription = eula.buildSentenceText(activity)
            return
        }
        eulaStep = SignInStepFragment().apply {
            guidanceTitle = this@SignUpView.activity.getString(R.string.sign_up)
            guidanceDescription = eula.buildSentenceText(this@SignUpView.activity)
            // The consent and accept actions are view fields, so a rebuilt step keeps the earlier
            // checked state.
            initialActions = listOf(consentAction, acceptAction)
            callbacks = object : SignInStepFragment.Callbacks {
                override fun onActionClicked(action: GuidedAction) {
                    if (action === acceptAction) presenter?.acceptEula()
                }

                // Neither action here is editable, so edits are ignored.
                override fun onActionEdited(action: GuidedAction) {}
            }
        }.also { host.showStep(it) }
    }

    override fun enableContinueButton() {
        continueAction.isEnabled = true
        credentialsStep.refreshAction(continueAction)
    }

    override fun disableContinueButton() {
        continueAction.isEnabled = false
        credentialsStep.refreshAction(continueAction)
    }

    override fun showUsernameAlreadyRegistered(type: UserAvailabilityItem.Type?) {
        if (activity.isFinishing) return
        // Read once before the dialog, so both buttons pass the same typed username.
        val username = usernameAction.title?.toString().orEmpty()
        AlertDialog.Builder(activity)
            .setMessage(if (type == UserAvailabilityItem.Type.EMAIL) R.string.email_already_registered else R.string.phone_already_registered)
            .setPositiveButton(R.string.sign_in_action) { _, _ ->
                router.signIn(username)
                // The activity closes right after routing to sign-in with the username.
                activity.finish()
            }
            .setNeutralButton(R.string.forgot_your_password_question) { _, _ ->
                router.showPasswordResetPage(username)
                // Likewise closes after opening the reset page with the username.
                activity.finish()
            }
            .show()
    }

    override fun showSignUpError() {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(R.string.sign_up_error)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun showCancelRegistrationDialog() {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(R.string.cancel_registration_message)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.yes) { _, _ ->
                presenter?.onCancel()
                // Yes tells the presenter to cancel, then closes the activity; No only dismisses.
                activity.finish()
            }
            .show()
    }

    override fun showSmartLockResolution(resolvable: SmartLock.Resolvable) {
        resolvable.resolve(activity)
    }

    /** A text input shown as an editable guided action of [step]; errors replace its description. */
    private inner class ActionTextInput(
        private val step: SignInStepFragment,
        private val action: GuidedAction,
        private val hintRes: Int
    ) : TextInput.View, PresenterAware<TextInputPresenter> {
        override var presenter: TextInputPresenter? = null

        override fun show() {
            action.isEnabled = true
            step.refreshAction(action)
        }

        override fun hide() {
            action.isEnabled = false
            step.refreshAction(action)
        }

        override fun showText(text: String?) {
            action.title = text ?: ""
            action.editTitle = text ?: ""
            step.refreshAction(action)
        }

        override fun showError(error: String?) {
            // A null error puts the hint back in place of the error text.
            action.description = error ?: activity.getString(hintRes)
            step.refreshAction(action)
        }

        override fun showError(textRes: Int) {
            showError(activity.getString(textRes))
        }
    }
}
