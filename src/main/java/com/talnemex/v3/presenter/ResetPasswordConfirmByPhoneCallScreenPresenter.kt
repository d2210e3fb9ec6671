/*
 * Shows the phone-call confirmation step of a password reset. Each attach pushes the current state
 * and device id to the view and binds a new call request for the phone number.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toCompletableTask
import com.talnemex.utils.AppSettings
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallPresenterContract
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallScreen
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallView
import com.talnemex.v3.interactors.calls.PhoneCallInteractor

class ResetPasswordConfirmByPhoneCallScreenPresenter(private val phone: String) : MvpPresenter<ResetPasswordConfirmByPhoneCallView>(), ResetPasswordConfirmByPhoneCallPresenterContract {
    private var state: ResetPasswordConfirmByPhoneCallScreen.State = ResetPasswordConfirmByPhoneCallScreen.State.Idle
    private val deviceId = AppSettings.getInstance().getDeviceId()
    private val phoneCallRequester = PhoneCallInteractor(phone)

    /**
     * Only moves the screen to Loading and shows it with the device id; the call itself is
     * requested from onViewAttached.
     */
    override fun requestCall() {
        viewContract?.showDeviceId(deviceId)
        state = ResetPasswordConfirmByPhoneCallScreen.State.Loading
        viewContract?.showState(state, deviceId)

    }

    override fun onViewAttached() {
        viewContract?.showState(state, deviceId)
        addChildBinding(
            phoneCallRequester.toCompletableTask(
                {
                    state = ResetPasswordConfirmByPhoneCallScreen.State.Error
                    viewContract?.showState(state, deviceId)
                },
                {
                    viewContract?.showPhoneCallSent(phone)
                })
        )
        super.onViewAttached()
    }
}
