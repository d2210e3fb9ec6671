package com.talnemex.v3.contract

/** The PIN check dialog of a screen, as its presenter drives it. */
interface PinCodeValidatorContract {
    fun showPinCodeInput()

    fun dismissPinCodeInput()

    fun showWrongPinCode()

    fun clearPinCode()

    fun showError(error: String)

    fun showVerificationError()

    fun showFingerprintLogo()

    fun hideFingerprintLogo()
}

/** What the PIN dialog reports to its presenter. */
interface PinCodePresenter {
    fun onPinEntered(pin: String)

    fun onPinInputCancelled()

    fun onExtraAction() {}
}
