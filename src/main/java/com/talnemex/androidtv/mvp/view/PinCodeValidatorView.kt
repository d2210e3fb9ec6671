/*
 * Links a presenter's PIN check to a PIN input dialog that the fragment manager holds under a
 * fixed tag. Each display call looks the dialog up by that tag at the time of the call, so a call
 * made while no dialog is attached does nothing. The dialog's dismissal, completed input and
 * forgot-PIN callbacks go to the presenter, if one is attached.
 */
package com.talnemex.androidtv.mvp.view

import androidx.fragment.app.FragmentManager
import com.talnemex.v3.fragment.PinInputDialog
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.pininput.PinCodeLayout
import com.talnemex.v3.contract.PinCodePresenter
import com.talnemex.v3.contract.PinCodeValidatorContract

class PinCodeValidatorView(
    private val fragmentManager: FragmentManager
) : MvpView<PinCodePresenter>(), PinCodeValidatorContract {

    /**
     * Looked up again on every read, so this is null whenever no dialog with the tag is attached.
     */
    private val pinCodeLayout: PinCodeLayout?
        get() = (fragmentManager.findFragmentByTag(PIN_CODE_DIALOG_TAG) as PinInputDialog?)?.codeLayout

    private fun notifyPinInputCancel() {
        presenter?.onPinInputCancelled()
    }

    private fun notifyPinEntered(pin: String) {
        presenter?.onPinEntered(pin)
    }

    /**
     * The message is read through the layout's own resources, which works only while the dialog is
     * attached.
     */
    override fun showWrongPinCode() {
        pinCodeLayout?.let { it.showError(it.resources.getString(R.string.wrong_pin_code)) }
    }

    override fun showPinCodeInput() {
        // Silence the callbacks of a dialog that is already shown and dismiss it before showing a new one.
        (fragmentManager.findFragmentByTag(PIN_CODE_DIALOG_TAG) as PinInputDialog?)?.apply {
            onDismissListener = { }
            onInputCompletedListener = { }
            dismiss()
        }

        // A dismissal of this dialog is reported as a cancellation, and a completed entry sends
        // the typed PIN to the presenter.
        PinInputDialog().apply {
            onDismissListener = { notifyPinInputCancel() }
            onInputCompletedListener = { notifyPinEntered(it) }
            onForgetPinCodeListener = { presenter?.onExtraAction() }
        }.show(fragmentManager, PIN_CODE_DIALOG_TAG)
    }

    override fun dismissPinCodeInput() {
        (fragmentManager.findFragmentByTag(PIN_CODE_DIALOG_TAG) as PinInputDialog?)?.dismiss()
    }

    override fun clearPinCode() {
        pinCodeLayout?.clear()
    }

    override fun showFingerprintLogo() {
        pinCodeLayout?.setFingerprintLogoVisible(true)
    }

    override fun showError(error: String) {
        pinCodeLayout?.showError(error)
    }

    override fun hideFingerprintLogo() {
        pinCodeLayout?.setFingerprintLogoVisible(false)
    }

    override fun showVerificationError() {
        pinCodeLayout?.let { it.showError(it.resources.getString(R.string.pin_code_verification_error)) }
    }

    companion object {
        private const val PIN_CODE_DIALOG_TAG = "pinCodeValidatorDialog"
    }
}
