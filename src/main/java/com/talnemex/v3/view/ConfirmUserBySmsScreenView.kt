/*
 * Binds the confirm-by-SMS screen to its presenter. It exposes the code input, the resend
 * countdown, the phone number and two commands for data binding. The presenter enables or disables
 * each command, and each command calls back into the presenter. Both dialogs show only while an
 * activity is attached and not finishing.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.databinding.ObservableField
import android.support.v7.app.AlertDialog

import com.talnemex.smartphone.R
import com.talnemex.v3.contract.ConfirmUserBySmsScreen
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.Router
import com.talnemex.viewmodel.Command

class ConfirmUserBySmsScreenView(
        viewContext: ViewContext,
        private val mRouter: Router
) : ObservableView<ConfirmUserBySmsScreen.Presenter>(viewContext),
        ConfirmUserBySmsScreen.View {

    override val resendCodeTimer = CountdownTimerView(viewContext)
    override val code = TextInputView(viewContext)
    /**
     * This is an observable field, so a bound layout updates whenever `showPhoneToConfirm` sets
     * it.
     */
    val phoneToConfirm = ObservableField<String>()

    /**
     * If no presenter is attached, running this command does nothing.
     */
    val confirmUser = object : Command() {
        protected override fun doAction() {
            presenter?.confirmUser()
        }
    }
    val resendCode = object : Command() {
        protected override fun doAction() {
            presenter?.resendCode()
        }
    }

    override fun showCancelRegistrationDialog() {
        // The dialog is skipped when there is no activity or the activity is finishing, so it is
        // never attached to a closing window. Confirming goes back to sign-in through the
        // presenter, not the router.
        activity
                ?.takeIf { !it.isFinishing }?.let { context: Activity ->
                    AlertDialog.Builder(context)
                            .setMessage(R.string.cancel_registration_message)
                            .setPositiveButton(R.string.yes, { dialog, which -> presenter?.backToSignIn() })
                            .setNegativeButton(R.string.no , null)
                            .show()
        }
    }

    override fun showCodeSendingError() {
        activity
                ?.takeIf { !it.isFinishing }?.let { context: Activity ->
            AlertDialog.Builder(context)
                    .setMessage(R.string.can_not_send_confirmation_code)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
        }
    }

    override fun showPhoneToConfirm(phone: String) {
        phoneToConfirm.set(phone)
    }

    /**
     * The enable and disable methods only change the command's state; the presenter decides when
     * each is called.
     */
    override fun disableConfirmationButton() {
        confirmUser.disable()
    }

    override fun enableConfirmationButton() {
        confirmUser.enable()
    }

    override fun disableResendCode() {
        resendCode.disable()
    }

    override fun enableResendCode() {
        resendCode.enable()
    }

    override fun goToMainPage(page: PageItem) {
        mRouter.resumeMain()
    }
}
