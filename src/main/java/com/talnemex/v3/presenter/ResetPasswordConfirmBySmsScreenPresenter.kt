/*
 * Drives the SMS step of a password reset. It sends a reset code, can read the code from an
 * incoming SMS, checks the code's length locally and then with the server, and moves to password
 * input when the server calls it valid. The send path and a timer share the resendEnabled flag:
 * assigning false moves the resend deadline 60 s ahead, and the timer turns it back on once that
 * deadline passes.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiAuth
import com.talnemex.api.HttpError
import com.talnemex.data.CodeValidity
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.lib.R
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.ResetPasswordConfirmBySmsScreen
import com.talnemex.v3.interactors.core.SimpleInteractor
import com.talnemex.v3.interactors.core.SimpleSingleInteractor
import com.talnemex.v3.interactors.profile.SmsCodeReadInteractor
import com.talnemex.v3.interactors.utils.TimerInteractor
import kotlin.properties.Delegates

class ResetPasswordConfirmBySmsScreenPresenter(private val phone: String) : MvpPresenter<ResetPasswordConfirmBySmsScreen.View>(), ResetPasswordConfirmBySmsScreen.Presenter {
    private val readSmsCode = SmsCodeReadInteractor()
    private val timer = TimerInteractor()
    // Disabling resend restarts the countdown until the next resend is allowed
    private var resendEnabled by Delegates.observable(false) { _, _, enabled ->
        view?.setEnabledResendButton(enabled)
        // Delegates.observable runs this on every assignment, not only on a change, so each false
        // pushes the deadline again. For example, at now=1,000,000 ms resend opens at 1,060,000
        // ms.
        if (!enabled) {
            timeToResend = System.currentTimeMillis() + CODE_RESEND_INTERVAL_MS
        }
    }
    /**
     * Yields the response data. In onSuccess a null result counts as invalid.
     */
    private val validateSmsCode = SimpleSingleInteractor<CodeValidity, String> { code ->
        ApiAuth().validatePasswordResetCode(phone, code)
                .toSingle()
                .map { it.data }
    }
    private val sendPasswordResetCode = SimpleInteractor<String> { phone ->
        ApiAuth().sendPasswordResetCode(phone).toCompletable()
    }
    private var readSmsAllowed: Boolean? = null
    /**
     * Starts at 0, so until a send sets a deadline the first timer tick treats resend as due.
     */
    private var timeToResend = 0L

    /**
     * Only the length is checked. For example, "123" is refused without a server call.
     */
    private fun isValidCode(code: String?) = code != null && code.length == PASSWORD_RESET_CODE_LENGTH

    internal fun processCode(code: String) {
        if (isValidCode(code)) {
            runWhileViewAttached(
                    validateSmsCode.toTask(
                            params = code,
                            onError = {
                                // The API refuses a wrong code as an ApiError (invalid_reset_password_code).
                                if (it is com.talnemex.api.ApiError && it.hasErrorCode("invalid_reset_password_code")) view?.showErrorRes(R.string.write_valid_code)
                                else if (it is HttpError)
                                    when {
                                        // The cases are checked in order. An HttpError that
                                        // matches none of them shows no message.
                                        it.hasStatus(429) -> view?.showErrorRes(R.string.too_many_tries)
                                        it.hasError("invalid_reset_password_code") -> view?.showErrorRes(R.string.write_valid_code)
                                        it.hasStatus(-1) -> view?.showErrorRes(R.string.no_internet_connection)
                                    }
                            },
                            onSuccess = {
                                if (it?.isValid() == true) view?.goToPasswordInput(phone, code)
                                else view?.showErrorRes(R.string.write_valid_code)
                            }
                    )
            )
        } else {
            view?.showErrorRes(R.string.write_valid_code)
        }
    }

    private fun sendCodeInternal(phone: String) {
        resendEnabled = false
        // On failure resend is re-enabled at once. On completion it is set false again, which
        // restarts the 60 s countdown from when the send finished.
        runWhileViewAttached(
                sendPasswordResetCode.toTask(
                        params = phone,
                        onError = { error ->
                            resendEnabled = true
                            if (error is HttpError) {
                                // Errors that are not HttpError re-enable resend without any
                                // message.
                                view?.showErrorRes(
                                        when {
                                            error.hasStatus(429) -> R.string.too_many_tries
                                            error.hasStatus(-1) -> R.string.no_internet_connection
                                            else -> R.string.error_sending_sms
                                        }
                                )
                            }
                        },
                        onComplete = {
                            resendEnabled = false
                        }
                )
        )
    }

    override fun onViewAttached() {
        // The observable only notifies on assignment, so a newly attached view would not learn the
        // current state without this call.
        view?.setEnabledResendButton(resendEnabled)
        when (readSmsAllowed) {
            true -> runWhileViewAttached(
                    readSmsCode.toTask(
                            onSuccess = {
                                processCode(it)
                            }
                    )
            )
            // First attach: the view's single says whether SMS reading is allowed. Either way the
            // first code is sent, and the answer is stored so later attaches skip the question.
            // With no view attached, readSmsAllowed stays null.
            null -> view?.prepareSmsCodeRead()?.let { single ->
                single.toObservable().subscribeBy(onNext = {
                    if (it) {
                        runWhileViewAttached(
                                readSmsCode.toTask(onSuccess = { code -> processCode(code) })
                        )
                    }
                    resendCode()
                    readSmsAllowed = it
                })
            }
            // When reading was refused, the code must be typed in and arrives through sendCode.
            false -> Unit
        }

        // Each tick shows the whole seconds left, truncated, so 59,999 ms left shows 59. After the
        // deadline, true is assigned only once, not on every tick.
        runWhileViewAttached(
                timer.toTask(
                        onNext = {
                            val now = System.currentTimeMillis()
                            if (now < timeToResend)
                                view?.setSecondsToResend((timeToResend - now) / 1000)
                            else if (!resendEnabled) {
                                resendEnabled = true
                            }
                        }
                )
        )

        super.onViewAttached()
    }

    override fun resendCode() {
        sendCodeInternal(phone)
    }

    override fun sendCode(code: String) = processCode(code)

    companion object {
        private const val CODE_RESEND_INTERVAL_MS: Long = 60 * 1000 // 60 seconds
        private const val PASSWORD_RESET_CODE_LENGTH = 4
    }
}
