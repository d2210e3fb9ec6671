/*
 * Runs a simple sign-in screen that sends a password to the entered username and blocks resends
 * with a 60 second timer. The send button is enabled only when the timer is idle, the username
 * length is valid, the username is not flagged as changed, and its availability type is not
 * UNKNOWN. That check is re-run on attach, on availability change and after a failed send. While a
 * view is attached, received SMS codes are submitted to smsCodeInteractor, and listening starts
 * only for usernames whose availability type is MSISDN.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiAuth
import com.talnemex.mvp.interactors.PasswordInteractor
import com.talnemex.mvp.tasks.toCompletableTaskWithArg
import com.talnemex.utils.AnalyticsTracker
import com.talnemex.utils.SmsCodeListener
import com.talnemex.v3.contract.SignInSimpleActions
import com.talnemex.v3.contract.SignInSimpleView
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.utils.SmsCodeRegistry
import com.talnemex.leanback.R
import rx.Completable

class SignInSimplePresenter : SignInBasePresenter<SignInSimpleView>(), SignInSimpleActions {
    /**
     * The timer toggles the button through postWithView and is bound to the view's
     * sendPasswordTimerView.
     */
    private val sendPasswordTimer = SendPasswordTimer(object : SendPasswordTimer.Listener {
        override fun onTimerStopped() =
            postWithView { enableSendPasswordButton() }

        override fun onTimerStarted() =
            postWithView { disableSendPasswordButton() }
    }).also {
        bindChildTo(it) { sendPasswordTimerView }
    }
    private val sendPasswordRequest = SendPasswordRequest()
    /**
     * Forwards codes only while registered, that is, between attach and detach.
     */
    private val smsCodeListener: SmsCodeListener = object : SmsCodeListener {
        override fun onCodeReceived(code: String) {
            smsCodeInteractor.submitCode(code)
        }
    }

    override fun requestPassword() {
        // Disabled first; it is re-enabled only by updateSendPasswordButton after a failure or by
        // the timer when it stops.
        postWithView { disableSendPasswordButton() }
        if (!usernameField.isLengthValid()) {
            // A username of invalid length gets a suggestion instead of a send.
            usernameField.suggestUsername()
        } else {
            if (usernameField.lastAvailability?.availability?.type === UserAvailabilityItem.Type.MSISDN) {
                SmsCodeRegistry.startListening()
            }
            sendPassword(usernameField.username)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        updateSendPasswordButton()
        SmsCodeRegistry.register(smsCodeListener)
    }

    override fun onViewDetached() {
        super.onViewDetached()
        SmsCodeRegistry.unregister(smsCodeListener)
    }

    override fun onAvailabilityChanged(availability: UserAvailabilityItem) {
        super.onAvailabilityChanged(availability)
        updateSendPasswordButton()
    }

    private fun sendPassword(phone: String) {
        // The username is normalized before sending. On error, handleSendError decides whether the
        // generic connection error is shown; on success, the timer runs for 60000 ms, which is 60
        // seconds.
        sendPasswordRequest.toCompletableTaskWithArg(
            AnalyticsTracker.normalize(phone),
            {
                if (!handleSendError(it)) {
                    showError(R.string.failed_to_connect, R.string.error_sending_password)
                }
                updateSendPasswordButton()
            },
            {
                onSendPasswordStarted()
                sendPasswordTimer.setDuration(60000)
                sendPasswordTimer.start()
            }
        ).runTask()
    }

    private fun updateSendPasswordButton() {
        val availability = usernameField.lastAvailability?.availability
        val validUsername = usernameField.isLengthValid()
        // Example: while the timer runs, isIdle is false, so the button stays disabled even for a
        // valid, unchanged username.
        val sendEnabled = sendPasswordTimer.isIdle && validUsername && !usernameField.isUsernameChanged() &&
                availability?.type !== UserAvailabilityItem.Type.UNKNOWN
        postWithView {
            if (!sendEnabled) {
                disableSendPasswordButton()
            } else {
                enableSendPasswordButton()
            }
        }
    }

    private class SendPasswordRequest : PasswordInteractor<String> {
        /**
         * Wraps the ApiAuth sendPassword call as a Completable for the task helper.
         */
        override fun request(params: String): Completable =
            ApiAuth().sendPassword(params).toCompletable()
    }
}
