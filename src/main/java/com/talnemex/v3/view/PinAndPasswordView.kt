/*
 * Shows either the PIN pad or the password field for the presenter and sends what the user enters
 * back to it: a completed PIN, the forgot-PIN button and a submitted password each call the
 * presenter. askForPin and askForPassword switch between the two modes through showPin, which also
 * hides any old password error. The error, loading and close calls act on whichever mode is shown.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.lib.R
import com.talnemex.mvp.MvpView
import com.talnemex.pininput.PinCodeLayout
import com.talnemex.v3.contract.PinAndPassword

/** The PIN pad and the password field of the PIN screens; one of them is shown at a time. */
open class PinAndPasswordView(
    private val pinLayout: PinCodeLayout,
    private val passwordLayout: FrameLayout,
    private val passwordError: TextView,
    private val password: EditText,
    protected val activity: Activity,
    private val loadingLayout: ProgressBar,
    private val passwordInputDescription: TextView
) : MvpView<PinAndPassword.Presenter>(), PinAndPassword.View {

    init {
        loadingLayout.visibility = View.GONE
        pinLayout.setOnInputCompletedListener { pin -> presenter?.onPinEntered(pin) }
        pinLayout.setOnForgotPinCodeButtonClickListener { presenter?.onForgotPin() }
        // Either the keyboard's Done action or a released Enter key submits the password. The
        // listener returns whether it submitted, so other actions and the Enter key's down press
        // go to the default handling.
        password.setOnEditorActionListener { _, actionId, event ->
            val submit = actionId == EditorInfo.IME_ACTION_DONE ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP)
            if (submit) presenter?.onPasswordEntered(password.text.toString())
            submit
        }
    }

    private fun showPin(visible: Boolean) {
        pinLayout.visibility = if (visible) View.VISIBLE else View.GONE
        val passwordVisibility = if (visible) View.GONE else View.VISIBLE
        passwordLayout.visibility = passwordVisibility
        password.visibility = passwordVisibility
        passwordInputDescription.visibility = passwordVisibility
        passwordError.visibility = View.GONE
    }

    override fun askForPin(messageRes: Int) {
        showPin(true)
        pinLayout.setMessage(activity.getString(messageRes))
        pinLayout.requestRootFocus()
    }

    override fun askForPassword() {
        showPin(false)
        passwordInputDescription.setText(R.string.enter_account_password)
        // The field is emptied each time the password is asked for, so a rejected password is not
        // offered again.
        password.setText("")
        password.requestFocus()
    }

    override fun showPinError(messageRes: Int) {
        pinLayout.showError(activity.getString(messageRes))
    }

    override fun showPasswordError(messageRes: Int) {
        passwordError.visibility = View.VISIBLE
        passwordError.setText(messageRes)
    }

    override fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
        pinLayout.showLoading()
    }

    override fun hideLoading() {
        loadingLayout.visibility = View.GONE
        pinLayout.hideLoading()
    }

    override fun close() {
        // Finishing only once keeps a second close from setting the result again on an activity
        // that is already finishing.
        if (!activity.isFinishing) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
