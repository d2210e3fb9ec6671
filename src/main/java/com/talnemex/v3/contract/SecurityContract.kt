package com.talnemex.v3.contract

import com.talnemex.v3.items.Loadable
import com.talnemex.v3.items.PinStatus
import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.ScreenStatus
import com.talnemex.v3.items.SecurityStatus

/** What the security screen's presenter can be asked to do. */
interface SecurityActions {
    fun enableParentalControl()

    fun disableParentalControl()

    fun changePin()

    fun enableFingerprint()

    fun disableFingerprint()

    fun createPin()

    fun dropPin()
}

/** The security screen's presenter as the TV view calls it. */
interface SecurityPresenter2 : SecurityActions {
    fun onPinEnabledClick() = createPin()

    fun onPinDisabledClick() = dropPin()

    fun onParentalControlEnabledClick() = enableParentalControl()

    fun onParentalControlDisabledClick() = disableParentalControl()

    fun onChangePinClick() = changePin()
}

/** The security screen as its presenter speaks to it. */
interface SecurityView {
    fun showStatus(status: Loadable<PinStatus>)

    val pinCodeValidator: PinCodeValidatorContract?
}

/** The security screen as the TV view shows it. */
interface SecurityViewContract : SecurityView {
    fun showState(state: ScreenState<SecurityStatus>)

    fun getValidator(): PinCodeValidatorContract

    override val pinCodeValidator: PinCodeValidatorContract?
        get() = getValidator()

    override fun showStatus(status: Loadable<PinStatus>) = showState(
        ScreenState(
            when {
                status.isLoading -> ScreenStatus.LOADING
                status.error != null -> ScreenStatus.ERROR
                else -> ScreenStatus.CONTENT
            },
            status.value?.status
        )
    )
}
