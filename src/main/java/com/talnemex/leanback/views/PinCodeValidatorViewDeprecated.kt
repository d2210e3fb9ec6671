/*
 * Connects a PIN presenter to a PIN input dialog fragment that is found in the fragment manager by
 * one fixed tag. Every display method looks up the dialog by that tag and does nothing when none
 * is shown. showPinCodeInput first tears down any dialog already shown, then shows a new one whose
 * dismissal, completed input and forgotten-PIN listeners forward to the presenter.
 */
package com.talnemex.leanback.views

import android.app.FragmentManager
import com.talnemex.leanback.R
import com.talnemex.leanback.fragment.PinInputDialogDeprecated
import com.talnemex.mvp.MvpView
import com.talnemex.pininput.PinCodeLayout
import com.talnemex.v3.contract.PinCodePresenter
import com.talnemex.v3.contract.PinCodeValidatorContract

class PinCodeValidatorViewDeprecated(private val fragmentManager: FragmentManager) : MvpView<PinCodePresenter>(), PinCodeValidatorContract {
    override fun showWrongPinCode() {
        getPinLayout()?.showError(resources.getString(R.string.wrong_pin_code))
    }

    private fun notifyPinCancelled() {
        presenter?.onPinInputCancelled()
    }

    private fun notifyPinEntered(code: String) {
        presenter?.onPinEntered(code)
    }

    override fun clearPinCode() {
        getPinLayout()?.clear()
    }

    private fun getPinLayout() : PinCodeLayout?{
        // Returns null when no fragment has the tag, which turns all the callers below into
        // no-ops.
        return fragmentManager.findFragmentByTag(PIN_DIALOG_TAG)?.let { it as PinInputDialogDeprecated }?.pinCodeLayout
    }


    override fun showPinCodeInput() {
        // Detach listeners of a previously shown dialog so it no longer reports to the presenter
        fragmentManager.findFragmentByTag(PIN_DIALOG_TAG) ?.let {
            val pinDialog = it as PinInputDialogDeprecated
            pinDialog.onDismissListener = { }
            pinDialog.onInputCompletedListener = { }
            pinDialog.dismiss()
        }

        PinInputDialogDeprecated().apply {
            // Any dismissal that reaches this listener is reported to the presenter as a cancelled
            // input.
            onDismissListener = { notifyPinCancelled() }
            onInputCompletedListener = { notifyPinEntered(it) }
            onForgetPinCodeListener = { presenter?.onExtraAction() }
            show(fragmentManager, PIN_DIALOG_TAG)
        }
    }

    /**
     * Unlike showPinCodeInput, this dismisses without clearing the listeners first.
     */
    override fun dismissPinCodeInput() {
        (fragmentManager.findFragmentByTag(PIN_DIALOG_TAG) ?.let {
            it as PinInputDialogDeprecated
        })?.dismiss()
    }

    /**
     * Like the error methods, this only affects a dialog that is already shown, so calling it
     * before showPinCodeInput has no effect.
     */
    override fun showFingerprintLogo() {
        getPinLayout()?.setFingerprintLogoVisible(true)
    }

    override fun hideFingerprintLogo() {
        getPinLayout()?.setFingerprintLogoVisible(false)
    }

    override fun showError(error: String) {
        getPinLayout()?.showError(error)
    }

    override fun showVerificationError() {
        getPinLayout()?.showError(resources.getString(R.string.pin_code_verification_error))
    }

    companion object {
        /**
         * Lookup and show use this one tag, which limits the view to a single PIN dialog at a
         * time.
         */
        private const val PIN_DIALOG_TAG = "pinCodeValidatorDialog"
    }
}
