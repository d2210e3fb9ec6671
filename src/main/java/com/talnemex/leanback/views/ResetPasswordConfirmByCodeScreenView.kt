/*
 * Drives the code-confirmation step of a password reset on one guided screen. The code input, done
 * and resend actions are built once and kept as fields, so presenter callbacks can change them in
 * place and refresh only that row. The code reaches the presenter either by submitting from the
 * input or by clicking done, which reads the input's title. The presenter drives the resend
 * countdown and errors through the override methods. On success the router opens the new-password
 * page and then goBack is called.
 */
package com.talnemex.leanback.views

import android.text.InputType
import androidx.leanback.widget.GuidedAction
import androidx.leanback.widget.GuidedInputAction
import com.talnemex.leanback.utils.guided.GuidanceData
import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.lib.R
import com.talnemex.v3.contract.ResetPasswordConfirmByCodeScreen
import com.talnemex.v3.contract.ResetPasswordConfirmByCodeView
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.navigation.Router

/**
 * One guided screen: the code sent to [phoneOrEmail] (by SMS to a phone, by mail to an email, as
 * [usernameType] tells), the confirm button and the resend button with its countdown.
 */
class ResetPasswordConfirmByCodeScreenView(
    screen: GuidedScreen,
    private val router: Router,
    private val phoneOrEmail: String,
    private val usernameType: UserAvailabilityItem.Type
) : GuidedMvpView<ResetPasswordConfirmByCodeScreen>(screen), ResetPasswordConfirmByCodeView {

    /**
     * Submitting from the keyboard sends the typed text; a null submit becomes an empty string.
     */
    private val codeInput = GuidedInputAction.Builder(context)
        .editable(true)
        .description(R.string.enter_valid_confirmation_code)
        .inputType(InputType.TYPE_CLASS_NUMBER)
        .descriptionEditable(false)
        .build()
        .apply { setOnSubmitListener { presenter?.submitCode(it.orEmpty()) } }
    private val confirmAction = GuidedAction.Builder(context)
        .title(R.string.done)
        .build()
    private val resendAction = GuidedAction.Builder(context)
        .title(R.string.resend_security_code)
        .build()

    init {
        with(screen) {
            setGuidance(GuidanceData(
                title = resources.getString(R.string.password_reset),
                description = resources.getString(R.string.enter_security_code_that_was_sent, sentTo())
            ))
            showActions()
            // Focus starts on the code input.
            selectedAction = codeInput
        }
    }

    /** A phone number is shown as typed; anything else (an email) too, the code went there. */
    private fun sentTo(): String = when (usernameType) {
        UserAvailabilityItem.Type.MSISDN -> phoneOrEmail.trim()
        else -> phoneOrEmail
    }

    private fun showActions() {
        screen.setActions(listOf(codeInput, confirmAction, resendAction))
    }

    override fun onActionClick(action: GuidedAction) {
        when (action) {
            confirmAction -> presenter?.submitCode(codeInput.title?.toString().orEmpty())
            // The enabled check keeps resendCode from running while the countdown has the button
            // disabled.
            resendAction -> if (resendAction.isEnabled) {
                // The old error is cleared before a new code is requested.
                codeInput.error = null
                screen.refreshAction(codeInput)
                presenter?.resendCode()
            }
        }
    }

    override fun setResendButtonEnabled(enabled: Boolean) {
        resendAction.isEnabled = enabled
        // Enabling clears the countdown text; disabling keeps whatever showResendTimer last wrote.
        if (enabled) resendAction.description = null
        screen.refreshAction(resendAction)
    }

    override fun showResendTimer(secondsLeft: Long) {
        // For 42 seconds left, the string gets "42" as its argument.
        resendAction.description = resources.getString(R.string.resend_security_code_after, secondsLeft.toString())
        screen.refreshAction(resendAction)
    }

    override fun showError(messageRes: Int) {
        codeInput.error = resources.getString(messageRes)
        screen.refreshAction(codeInput)
        // Focus moves back to the input that now shows the error.
        screen.selectedAction = codeInput
    }

    override fun showEnterNewPassword(phoneOrEmail: String, code: String) {
        router.showPasswordResetEnterNewPage(phoneOrEmail, code)
        // The new page is requested first, then this screen is left.
        router.goBack()
    }
}
