/*
 * Binds the SMS-code step of password reset to its presenter: the next button and the keyboard's
 * Next action both pass the entered code to the presenter, and the resend button asks it to
 * resend. The presenter drives the rest back through this view. It updates the resend button's
 * countdown and enabled state, shows field errors and requests SMS-receive permission through
 * prepareSmsCodeRead. Finally it routes to new-password entry with the phone and the confirmed
 * code. Taps and key actions do nothing while no presenter is attached.
 */
package com.talnemex.v3.view

import android.Manifest
import android.app.Activity
import com.google.android.material.textfield.TextInputLayout
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.ResetPasswordConfirmBySmsScreen
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.PermissionRequestHelper
import rx.Single

class ResetPasswordConfirmBySmsScreenView(
        val codeView: TextInputLayout,
        val codeDescription: TextView,
        val resendButton: Button,
        val nextButton: Button,
        val router: Router,
        val activity: Activity,
        val phone: String) : MvpView<ResetPasswordConfirmBySmsScreen.Presenter>(), ResetPasswordConfirmBySmsScreen.View {

    init {
        nextButton.setOnClickListener { sendCode() }
        codeView.editText?.setOnEditorActionListener { _, action, _ ->
            if (action == EditorInfo.IME_ACTION_NEXT) {
                sendCode()
            }
            // Returning false leaves the editor action unconsumed, so the keyboard's default Next
            // handling still runs after the code is sent.
            false
        }
        codeDescription.text = resources.getString(R.string.enter_security_code_that_was_sent, phone)

        resendButton.setOnClickListener { presenter?.resendCode() }
    }

    private fun sendCode() {
        presenter?.sendCode(codeView.editText?.text.toString())
    }

    override fun goToPasswordInput(phone: String, code: String) {
        router.showPasswordResetEnterNewPage(phone, code)
    }

    override fun prepareSmsCodeRead(): Single<Boolean> {
        // When this resource flag is off, no permission dialog is shown and the Single emits false
        // at once.
        return if (resources.getBoolean(R.bool.sms_read_supported)) {
            PermissionRequestHelper(
                    permission = Manifest.permission.RECEIVE_SMS,
                    rationaleEnabled = R.bool.sms_permission_rationale_enable,
                    rationaleMessage = R.string.read_sms_for_code_rationale_message
            ).show(activity)
        } else {
            Single.just(false)
        }
    }

    override fun setEnabledResendButton(enable: Boolean) {
        resendButton.isEnabled = enable
        // Restores the plain label, replacing any countdown text written by setSecondsToResend.
        resendButton.text = resources.getString(R.string.resend_security_code)
    }

    /**
     * Only the label changes, not the enabled state; for example, 30 is formatted into the
     * countdown text.
     */
    override fun setSecondsToResend(seconds: Long) {
        resendButton.text = resources.getString(R.string.resend_security_code_after, seconds)
    }

    override fun showErrorRes(errrorRes: Int) {
        codeView.error = resources.getString(errrorRes)
    }
}
