/*
 * Builds a sign-in form as one SignInStepFragment with username and password inputs, the sign-in
 * action, and whatever buttons the subclass returns. showForm reads createButtons, so it must run
 * once the subclass's button fields are set, as both subclasses do in their init. It wires the
 * step's callbacks and hands the step to the host. Edits flow from the step into each input's
 * TextInputPresenter, a sign-in click goes to signIn, and other clicks go to onButtonClicked. The
 * presenter writes back through the ActionTextInput wrappers and the progress and error methods,
 * each refreshing only the changed row.
 */
package com.talnemex.leanback.views

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import androidx.leanback.widget.GuidedAction
import com.talnemex.lib.R
import com.talnemex.leanback.utils.guided.GuidedStepsHost
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.PresenterAware
import com.talnemex.v3.contract.SignInBase
import com.talnemex.v3.contract.SignInForm
import com.talnemex.v3.contract.TextInput
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.presenter.PhoneOrEmailPresenter
import com.talnemex.v3.presenter.TextInputPresenter

/**
 * A sign-in form shown as one guided step: the username and password inputs followed by the
 * buttons the subclass adds.
 */
abstract class SignInBaseView<out Presenter : SignInBase.Presenter>(
    protected val host: GuidedStepsHost,
    protected val activity: Activity,
    authType: AuthConfigItem.AuthType = AuthConfigItem.AuthType.USERNAME
) : MvpView<Presenter>(), SignInBase.View, SignInForm {

    /**
     * Ids count from 1 in build order: phone is 1, password 2, sign-in 3, then the subclass's
     * buttons. refreshAction finds a row by id, so each action needs its own id.
     */
    private var nextId = 1L

    protected fun newActionId() = nextId++

    protected val step = SignInStepFragment()

    /**
     * The phone keyboard is used only for AuthType.PHONE, and email text for the others. The hint
     * names email only for AuthType.EMAIL, so USERNAME shows the phone-or-email hint.
     */
    protected val phoneAction: GuidedAction = GuidedAction.Builder(activity)
        .id(newActionId())
        .title("")
        .editTitle("")
        .description(activity.getString(if (authType == AuthConfigItem.AuthType.EMAIL) R.string.email_hint else R.string.phone_or_email_hint))
        .editable(true)
        .editInputType(
            if (authType == AuthConfigItem.AuthType.PHONE) InputType.TYPE_CLASS_PHONE
            else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        )
        .build()

    protected val passwordAction: GuidedAction = GuidedAction.Builder(activity)
        .id(newActionId())
        .title("")
        .editTitle("")
        .description(activity.getString(R.string.password))
        .editable(true)
        .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        .editInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        .build()

    protected val signInAction: GuidedAction = GuidedAction.Builder(activity)
        .id(newActionId())
        .title(activity.getString(R.string.sign_in_action))
        .build()

    /**
     * Same hint resource as the description above, so a cleared error restores exactly that text.
     */
    private val phoneInput = ActionTextInput(phoneAction, if (authType == AuthConfigItem.AuthType.EMAIL) R.string.email_hint else R.string.phone_or_email_hint)
    private val passwordInput = ActionTextInput(passwordAction, R.string.password)

    /** The buttons below the inputs. */
    protected abstract fun createButtons(): List<GuidedAction>

    /** Clicks on buttons other than sign-in. */
    protected open fun onButtonClicked(action: GuidedAction) {}

    protected fun showForm(title: String) {
        step.guidanceTitle = title
        step.initialActions = listOf(phoneAction, passwordAction, signInAction) + createButtons()
        step.callbacks = object : SignInStepFragment.Callbacks {
            override fun onActionClicked(action: GuidedAction) {
                // Identity test: only the sign-in action goes to the presenter; every other click
                // goes to the subclass.
                if (action === signInAction) presenter?.signIn() else onButtonClicked(action)
            }

            override fun onActionEdited(action: GuidedAction) {
                when (action) {
                    phoneAction -> {
                        // The edited text sits in the action's title; a null title reaches the
                        // presenter as null.
                        phoneInput.presenter?.onTextChanged(action.title?.toString())
                        // Leaving the field checks the typed username.
                        (phoneInput.presenter as? PhoneOrEmailPresenter)?.onFocusChanged(false)
                    }
                    passwordAction -> passwordInput.presenter?.onTextChanged(action.title?.toString())
                }
            }
        }
        host.showStep(step)
    }

    protected fun refresh(action: GuidedAction) {
        step.refreshAction(action)
    }

    override fun phoneInput(): TextInput.View = phoneInput

    override fun passwordInput(): TextInput.View = passwordInput

    override fun getSignInForm(): SignInForm = this

    override fun setPhone(phone: String) {
        // The text is shown first and the presenter told second, since showText alone does not
        // notify it.
        phoneInput.showText(phone)
        phoneInput.presenter?.onTextChanged(phone)
    }

    override fun showProgress() {
        // The sign-in row stays disabled while a request runs, until hideProgress enables it
        // again.
        signInAction.isEnabled = false
        refresh(signInAction)
    }

    override fun hideProgress() {
        signInAction.isEnabled = true
        refresh(signInAction)
    }

    override fun showError(titleRes: Int, message: String) {
        // No dialog is built over a finishing activity.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(titleRes)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun close() {
        // A second close while finishing does nothing.
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    /** A text input shown as an editable guided action; errors replace its description. */
    private inner class ActionTextInput(
        private val action: GuidedAction,
        private val hintRes: Int
    ) : TextInput.View, PresenterAware<TextInputPresenter> {
        /** Set by the presenter when it attaches this input. */
        override var presenter: TextInputPresenter? = null

        override fun show() {
            action.isEnabled = true
            refresh(action)
        }

        override fun hide() {
            action.isEnabled = false
            refresh(action)
        }

        override fun showText(text: String?) {
            action.title = text ?: ""
            action.editTitle = text ?: ""
            refresh(action)
        }

        override fun showError(error: String?) {
            // A null error puts the hint back in place of the error text.
            action.description = error ?: activity.getString(hintRes)
            refresh(action)
        }

        override fun showError(textRes: Int) {
            showError(activity.getString(textRes))
        }
    }
}
