/*
 * Binds the change-password screen to its presenter. The button sends the text of both fields, or
 * an empty string when a field has no editor. The presenter drives progress, per-field errors and
 * the done state back through the view methods. Once the change is done the fields hide, and the
 * same button is rebound to close the activity.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.lib.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.ChangePassword

/** The old and new password fields, the change button, the progress and the done message with the button to close. */
class ChangePasswordView(
    private val oldPassword: TextInputLayout,
    private val newPassword: TextInputLayout,
    private val changeButton: Button,
    private val loading: FrameLayout,
    private val passwordChanged: FrameLayout,
    private val activity: Activity
) : MvpView<ChangePassword.Presenter>(), ChangePassword.View {

    /**
     * The progress and the done message start hidden; only the presenter's calls show them.
     */
    init {
        loading.visibility = View.GONE
        passwordChanged.visibility = View.GONE
        changeButton.setOnClickListener {
            presenter?.changePassword(
                oldPassword.editText?.text?.toString().orEmpty(),
                newPassword.editText?.text?.toString().orEmpty()
            )
        }
    }

    override fun showProgress() {
        loading.visibility = View.VISIBLE
        // The button is disabled while a change is under way, so a second tap can't send another
        // request until hideProgress runs.
        changeButton.isEnabled = false
    }

    override fun hideProgress() {
        loading.visibility = View.GONE
        changeButton.isEnabled = true
    }

    override fun showOldPasswordError(messageRes: Int?) {
        // A null resource id clears the field's error.
        oldPassword.error = messageRes?.let(activity::getString)
    }

    override fun showNewPasswordError(messageRes: Int?) {
        newPassword.error = messageRes?.let(activity::getString)
    }

    override fun showPasswordChanged() {
        passwordChanged.visibility = View.VISIBLE
        oldPassword.visibility = View.GONE
        newPassword.visibility = View.GONE
        // The button stays, to leave the screen once the change is done.
        changeButton.setText(R.string.close)
        changeButton.setOnClickListener { activity.finish() }
    }
}
