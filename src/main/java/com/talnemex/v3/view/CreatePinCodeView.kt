/*
 * Drives the PIN pad for creating a PIN. Each completed entry goes to the presenter, which answers
 * by asking for the PIN, asking for the repeat, showing an error or showing loading. Errors and
 * mismatches return the pad to its first prompt before showing their message.
 */
package com.talnemex.v3.view

import android.app.Activity
import com.talnemex.lib.R
import com.talnemex.mvp.MvpView
import com.talnemex.pininput.PinCodeLayout
import com.talnemex.v3.contract.CreatePinCode

/** The PIN pad asking for the new PIN and then for it again. */
class CreatePinCodeView(
    private val activity: Activity,
    private val pinInput: PinCodeLayout
) : MvpView<CreatePinCode.Presenter>(), CreatePinCode.View {

    init {
        pinInput.setOnInputCompletedListener { pin -> presenter?.onPinEntered(pin) }
    }

    override fun askForPin() {
        pinInput.setMessage(activity.getString(R.string.enter_pin_code))
        pinInput.requestRootFocus()
    }

    override fun askForRepeat() {
        pinInput.setMessage(activity.getString(R.string.repeat_pin_code))
    }

    override fun showMismatch() {
        askForPin()
        pinInput.showError(activity.getString(R.string.pin_codes_do_not_match))
    }

    override fun showError(messageRes: Int) {
        askForPin()
        pinInput.showError(activity.getString(messageRes))
    }

    override fun showLoading() {
        pinInput.showLoading()
    }

    override fun close() {
        // If the activity is already finishing, the result is not set again.
        if (!activity.isFinishing) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
