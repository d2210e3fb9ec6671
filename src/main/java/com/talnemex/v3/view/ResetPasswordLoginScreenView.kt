/*
 * Connects the phone-entry step of password reset to its presenter. The find button and the
 * keyboard's Next action both call continueWithPhone, and each text edit reports the new phone
 * string through onPhoneChanged. The presenter answers through this view. It fills or focuses the
 * field, shows errors, offers sign-up when no user matches, or routes to confirmation by call or
 * by SMS.
 */
package com.talnemex.v3.view

import android.app.Activity
import com.google.android.material.textfield.TextInputLayout
import androidx.appcompat.app.AlertDialog
import android.view.inputmethod.EditorInfo
import android.widget.Button
import com.talnemex.kotlin.extensions.view.addOnTextChangedListener
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.ResetPasswordLoginScreen
import com.talnemex.v3.navigation.Router

class ResetPasswordLoginScreenView(
        private val phoneView: TextInputLayout,
        private val findButton: Button,
        private val router: Router,
        private val activity: Activity
) : MvpView<ResetPasswordLoginScreen.Presenter>(), ResetPasswordLoginScreen.View {

    init {
        findButton.setOnClickListener { presenter?.continueWithPhone() }
        phoneView.editText?.run {
            setOnEditorActionListener { _, action, _ ->
                if (action == EditorInfo.IME_ACTION_NEXT) {
                    presenter?.continueWithPhone()
                }
                // Not consuming the action lets the keyboard's default Next behavior continue
                // after the presenter is notified.
                false
            }
            addOnTextChangedListener {
                // Fires on every edit, so the presenter sees each intermediate value, not only the
                // finished number.
                presenter?.onPhoneChanged(it.toString())
            }
        }
    }

    override fun selectFindButton() {
        findButton.requestFocus()
    }

    override fun showErrorRes(errorRes: Int) {
        phoneView.error = resources.getString(errorRes)
    }

    override fun showKeyboard() {
        phoneView.requestFocus()
    }

    override fun showPhone(phone: String) {
        phoneView.editText?.setText(phone)
    }

    /**
     * The sign-up action reads the field's text at the moment it is pressed, which may differ from
     * the phone the presenter last checked. Cancel has no listener and only dismisses the dialog.
     */
    override fun showUserNotExistDialog() {
        AlertDialog.Builder(activity)
                .setTitle(R.string.user_not_found)
                .setMessage(R.string.user_not_found_create_acc)
                .setPositiveButton(R.string.sign_up_action, { _, _ ->
                    router.signUp(phoneView.editText?.text.toString())
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    /**
     * Confirmation by call and by SMS are separate routes; the presenter chooses which one to
     * start.
     */
    override fun startConfirmationByPhone(phone: String) {
        router.showPasswordResetPhoneConfirmByDialPage(phone)
    }

    override fun startConfirmationBySms(phone: String) {
        router.showPasswordResetPhoneConfirmBySmsPage(phone)
    }
}
