/*
 * Builds a SignInStepFragment with three actions and shows it through the host during
 * construction. The code input's title holds the typed code, and the confirm click or finishing
 * the edit sends it to the presenter. The presenter then drives the step by changing each action's
 * description or enabled state and calling refreshAction. The resend countdown does the same
 * through resendTimerView. close finishes the whole activity, not just this step.
 */
package com.talnemex.leanback.views

import android.text.InputType
import androidx.leanback.widget.GuidedAction
import com.talnemex.lib.R
import com.talnemex.leanback.utils.guided.GuidedStepsHost
import com.talnemex.mvp.MvpView
import com.talnemex.utils.AuthUtils
import com.talnemex.v3.contract.ConfirmUserByCode
import com.talnemex.v3.contract.CountdownTimer
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.UserAvailabilityItem

/** One guided step: the code input, the confirm button and the resend button with its countdown. */
class ConfirmUserByCodeView(
    private val guidedStepsHost: GuidedStepsHost,
    authType: AuthConfigItem.AuthType,
    private val usernameType: UserAvailabilityItem.Type
) : MvpView<ConfirmUserByCode.Presenter>(), ConfirmUserByCode.View {

    private val activity = guidedStepsHost.activity
    /**
     * Made here so guidance, actions and callbacks are in place before init passes it to showStep.
     */
    private val step = SignInStepFragment()

    /**
     * The typed code is read from this action's title. Its description starts as the generic hint,
     * and showCodeError later replaces it with the error.
     */
    private val codeAction = GuidedAction.Builder(activity)
        .id(1)
        .title("")
        .editTitle("")
        .description(activity.getString(R.string.enter_valid_confirmation_code))
        .editable(true)
        .editInputType(InputType.TYPE_CLASS_NUMBER)
        .build()

    private val confirmAction = GuidedAction.Builder(activity)
        .id(2)
        .title(activity.getString(R.string.sign_up_action))
        .build()

    private val resendAction = GuidedAction.Builder(activity)
        .id(3)
        .title(activity.getString(R.string.resend_security_code))
        .build()

    /**
     * On each tick of the resend countdown, the resend row's description changes and only that row
     * is redrawn.
     */
    override val resendTimerView: CountdownTimer.View = object : CountdownTimer.View {
        override fun showSecondsLeft(secondsLeft: Int) {
            // For example, 30 seconds left fills "30" into the resend_security_code_after string.
            resendAction.description = activity.getString(R.string.resend_security_code_after, secondsLeft.toString())
            step.refreshAction(resendAction)
        }

        override fun showStopped() {
            // A null description removes the countdown line from the row.
            resendAction.description = null
            step.refreshAction(resendAction)
        }
    }

    init {
        step.guidanceTitle = activity.getString(R.string.sign_up)
        step.guidanceDescription = AuthUtils.AuthHintUtils.hint(authType)
        step.initialActions = listOf(codeAction, confirmAction, resendAction)
        step.callbacks = object : SignInStepFragment.Callbacks {
            override fun onActionClicked(action: GuidedAction) {
                when (action) {
                    // With nothing typed, an empty string is sent.
                    confirmAction -> presenter?.submitCode(codeAction.title?.toString().orEmpty())
                    // Ignored while enableResend(false) holds resend disabled.
                    resendAction -> if (resendAction.isEnabled) presenter?.resendCode()
                }
            }

            override fun onActionEdited(action: GuidedAction) {
                // Compared by identity. A blank code is not submitted when the edit finishes.
                if (action === codeAction && !codeAction.title.isNullOrBlank()) {
                    presenter?.submitCode(codeAction.title.toString())
                }
            }
        }
        // Shown last, once guidance, actions and callbacks are all set.
        guidedStepsHost.showStep(step)
    }

    override fun showUsername(username: String) {
        // An email is shown as typed; a phone number too: the code went there.
        step.guidanceDescription = activity.getString(R.string.enter_security_code_that_was_sent, username)
    }

    override fun showProgress() {
        // Confirm stays disabled while a request runs, so it cannot be submitted twice;
        // hideProgress enables it again.
        confirmAction.isEnabled = false
        step.refreshAction(confirmAction)
    }

    override fun hideProgress() {
        confirmAction.isEnabled = true
        step.refreshAction(confirmAction)
    }

    override fun showCodeError(messageRes: Int?) {
        // A null message id falls back to the generic code message.
        codeAction.description = activity.getString(messageRes ?: R.string.enter_valid_confirmation_code)
        step.refreshAction(codeAction)
    }

    override fun enableResend(enabled: Boolean) {
        resendAction.isEnabled = enabled
        step.refreshAction(resendAction)
    }

    override fun close() {
        // Skips finish when the activity is already finishing.
        if (!activity.isFinishing) {
            activity.finish()
        }
    }
}
