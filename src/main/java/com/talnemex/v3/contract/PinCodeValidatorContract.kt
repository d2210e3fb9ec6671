package com.talnemex.v3.contract

/** The PIN input as the PIN validator presenter speaks to it. */
interface PinCodeValidatorContract {
    fun showPinCodeInput()
    fun dismissPinCodeInput()
    fun clearPinCode()
    fun showWrongPinCode()
    fun showVerificationError()
    fun showError(error: String)
    fun showFingerprintLogo()
    fun hideFingerprintLogo()
}

/** The PIN validator presenter as the PIN input speaks to it. */
interface PinCodePresenter {
    fun onPinEntered(pin: String)
    fun onPinInputCancelled()
    fun onExtraAction() {}
}
