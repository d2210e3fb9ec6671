/*
 * Runs the reset-code confirmation screen. The first attach sends a code to phoneOrEmail. Codes
 * typed by the user and codes caught from SMS both go through processCode, which checks the length
 * and then asks the server to validate the code before opening the new-password step. Sending and
 * resending share resendEnabled: its observer toggles the button and sets a one-minute deadline,
 * and a timer bound on attach counts down to that deadline and then enables the button again.
 */
package com.talnemex.v3.presenter

import com.talnemex.leanback.R
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiError
import com.talnemex.api.OfflineError
import com.talnemex.data.CodeValidity
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toCompletableTaskWithArg
import com.talnemex.mvp.tasks.toTaskWithArg
import com.talnemex.mvp.tasks.toTimerTask
import com.talnemex.utils.AnalyticsTracker
import com.talnemex.utils.Log
import com.talnemex.utils.SmsCodeListener
import com.talnemex.v3.contract.ResetPasswordConfirmByCodeScreen
import com.talnemex.v3.contract.ResetPasswordConfirmByCodeView
import com.talnemex.v3.interactors.auth.ResendTimer
import com.talnemex.v3.interactors.core.AuthConfigInteractor
import com.talnemex.v3.interactors.core.SendPasswordResetCodeInteractor
import com.talnemex.v3.utils.SmsCodeReceiver
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ResetPasswordConfirmByCodeScreenPresenter(private val phoneOrEmail: String) : MvpPresenter<ResetPasswordConfirmByCodeView>(), ResetPasswordConfirmByCodeScreen {

    private val resendTimer = ResendTimer()
    /**
     * 0 means no wait is pending. The initial false never runs afterChange; the code sent on the
     * first attach starts the wait.
     */
    private var resendAvailableAt: Long = 0L
    /** The first code is sent when the screen opens, as the phone's screen does. */
    private var codeSent = false
    /**
     * SMS codes caught by SmsCodeReceiver take the same path as a code the user submits by hand.
     */
    private val codeListener = SmsCodeListener {
        processCode(it)
    }
    /**
     * afterChange runs on every assignment, even when the value is unchanged, so each write of
     * false pushes the deadline a full minute past the current time.
     */
    private val resendEnabledProperty = object : ObservableProperty<Boolean>(false) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            viewContract?.setResendButtonEnabled(newValue)
            if (!newValue) {
                // Resending becomes available again one minute later
                resendAvailableAt = System.currentTimeMillis() + 60000L
            } else {
                resendAvailableAt = 0
            }
        }
    }
    private var resendEnabled by resendEnabledProperty


    private val validateSmsCode = AuthConfigInteractor<CodeValidity, String> {
        ApiAuth().validatePasswordResetCode(
            AnalyticsTracker.lazyInstance.normalizePhone(phoneOrEmail),
            it
        )
            .toSingle()
            .map { response -> response.data }
    }

    private val sendPasswordResetCode = SendPasswordResetCodeInteractor<String> {
        ApiAuth().sendPasswordResetCode(it).toCompletable()
    }

    /**
     * Only a code of exactly four characters goes to the server; for example, "123" or "12345" is
     * rejected locally with invalid_code.
     */
    private fun isValidCode(code: String?): Boolean {
        return code?.length == 4
    }

    private fun processCode(code: String) {
        Log.e(this, "processCode")

        if (isValidCode(code)) {
            addChildBinding(
                validateSmsCode.toTaskWithArg(
                    code,
                    {
                        // The 429 status is checked before the error code, so a rate-limited reply
                        // shows too_many_tries whatever error code it carries.
                        if (it is ApiError) {
                            // 429: too many requests
                            if (it.hasStatusCode(429)) {
                                viewContract?.showError(R.string.too_many_tries)
                            } else if (it.hasErrorCode("invalid_reset_password_code")) {
                                viewContract?.showError(R.string.invalid_code)
                            }
                        } else if (it is OfflineError) {
                            viewContract?.showError(R.string.no_internet_connection)
                        }
                    },
                    {
                        // A null result, or one that is not valid, is shown as a wrong code; only
                        // a valid one opens the new-password step with the raw phoneOrEmail and
                        // the code.
                        if (it?.isValid() == true) {
                            viewContract?.showEnterNewPassword(phoneOrEmail, code)
                        } else {
                            viewContract?.showError(R.string.invalid_code)
                        }
                    }
                )
            )
        } else {
            viewContract?.showError(R.string.invalid_code)
        }
    }

    private fun sendCodeInternal(code: String) {
        // Disabling before the request starts the one-minute deadline and keeps the button off
        // while the request runs.
        resendEnabled = false
        addChildBinding(sendPasswordResetCode.toCompletableTaskWithArg(AnalyticsTracker.lazyInstance.normalizePhone(code), {
            // On failure the button is enabled at once so the user can retry; on success
            // resendEnabled is set to false again, which restarts the minute from when the send
            // completed.
            resendEnabled = true
            if (it is ApiError) {
                viewContract?.showError(
                        if (it.hasStatusCode(429))
                            R.string.too_many_tries else R.string.error_sending_password)
            } else if (it is OfflineError) {
                viewContract?.showError(R.string.no_internet_connection)
            }
        }, { resendEnabled = false }))
    }

    override fun submitCode(code: String) {
        processCode(code)
    }

    override fun resendCode() {
        sendCodeInternal(phoneOrEmail)
    }

    override fun onViewAttached() {
        viewContract?.setResendButtonEnabled(resendEnabled)
        // codeSent stays true across detach and reattach, so the automatic first send happens once
        // per presenter.
        if (!codeSent) {
            codeSent = true
            sendCodeInternal(phoneOrEmail)
        }
        SmsCodeReceiver.instance.start()
        SmsCodeReceiver.instance.addListener(codeListener)
        addChildBinding(
            resendTimer.toTimerTask {
                val currentTime = System.currentTimeMillis()
                // Example: with the deadline 45,500 ms away the view shows 45; once it has passed,
                // the button is enabled and resendAvailableAt returns to 0, so later ticks do
                // nothing until the next send.
                if (currentTime < resendAvailableAt) {
                    viewContract?.showResendTimer((resendAvailableAt - currentTime) / 1000)
                } else if (!resendEnabled) {
                    resendEnabled = true
                }
            }
        )
        super.onViewAttached()
    }

    override fun onViewDetached() {
        super.onViewDetached()
        SmsCodeReceiver.instance.removeListener(codeListener)
    }
}
