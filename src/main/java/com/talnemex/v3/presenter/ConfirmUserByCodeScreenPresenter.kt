/*
 * Drives the confirmation of an account by a code. On attach it shows the username and, at most
 * once, asks for a code when one is pending. resendCode asks the server for a fresh code and
 * starts a countdown that keeps the resend control disabled while it runs. submitCode confirms the
 * trimmed code, records analytics, signs in when a password is known, and closes the view. Errors
 * from both requests are wrapped as ApiError and turned into a message by errorMessage.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiError
import com.talnemex.api.OfflineError
import com.talnemex.features.auth.AuthManager
import com.talnemex.lib.R
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toCompletableTask
import com.talnemex.analytics.AnalyticsManager
import com.talnemex.v3.contract.ConfirmUserByCode
import com.talnemex.v3.interactors.auth.ConfirmUserInteractor
import rx.Completable

/**
 * Confirms the account [username] with the code the user received (POST /v1/users/confirmations),
 * then signs in with [password] when it is known. Without [codeSent], or with
 * [setResendCodeOnStart], a code is asked for (POST /v1/users/confirmations/codes) on start.
 */
class ConfirmUserByCodeScreenPresenter(
    username: String?,
    private val password: String?,
    codeSent: Boolean,
    setResendCodeOnStart: Boolean
) : MvpPresenter<ConfirmUserByCode.View>(), ConfirmUserByCode.Presenter {

    /**
     * A null username becomes an empty string, so the requests and the view always get a string.
     */
    private val username = username.orEmpty()
    private val confirmUser = ConfirmUserInteractor()
    /**
     * True when the first attach must ask for a code, that is when no code was sent or a resend on
     * start was asked for.
     */
    private var codeRequestPending = !codeSent || setResendCodeOnStart

    /**
     * The countdown child turns the resend control off when it starts and back on when it stops;
     * it is bound to the view's resendTimerView.
     */
    private val resendTimer = CountdownTimerPresenter(object : CountdownTimerPresenter.OnTimerListener {
        override fun onTimerStarted() = withView { enableResend(false) }

        override fun onTimerStopped() = withView { enableResend(true) }
    }).also { bindChild(it) { resendTimerView } }

    override fun onViewAttached() {
        super.onViewAttached()
        withView { showUsername(username) }
        if (codeRequestPending) {
            // Cleared before resendCode, so a later attach does not ask for another code.
            codeRequestPending = false
            resendCode()
        }
    }

    override fun resendCode() {
        // Clears an earlier error before the new request.
        withView { showCodeError(null) }
        ApiAuth().requestRegistrationCode(username).toCompletable()
            .onErrorResumeNext { Completable.error(ApiError.from(it)) }
            .toCompletableTask(
                { error -> withView { showCodeError(errorMessage(error, R.string.can_not_send_confirmation_code)) } },
                {
                    // Runs only after the server accepted the request; the countdown ends
                    // RESEND_DELAY_MS (60000 ms) from now, so resend stays disabled for one
                    // minute.
                    resendTimer.setOffsetFromNow(RESEND_DELAY_MS)
                    resendTimer.start()
                }
            ).runTask()
    }

    override fun submitCode(code: String) {
        // Blank input never reaches the server; a non-blank code is trimmed before it is sent.
        if (code.isBlank()) {
            withView { showCodeError(R.string.write_valid_code) }
            return
        }
        withView {
            showCodeError(null)
            showProgress()
        }
        // doOnCompleted sits before andThen, so analytics is recorded as soon as confirmation
        // succeeds, even if the sign-in that follows fails. Sign-in runs only with a non-empty
        // password; otherwise the chain completes right after confirming.
        confirmUser.interact(ConfirmUserInteractor.Params(username, code.trim()))
            .doOnCompleted { AnalyticsManager.trackAuthSuccessfulAccountConfirmation() }
            .andThen(
                if (password.isNullOrEmpty()) Completable.complete()
                else AuthManager.signInByPassword(username, password)
            )
            .onErrorResumeNext { Completable.error(ApiError.from(it)) }
            .toCompletableTask(
                { error ->
                    withView {
                        // Progress is hidden on both outcomes, so the view is not left busy.
                        hideProgress()
                        showCodeError(errorMessage(error, R.string.invalid_confirmation_code))
                    }
                },
                {
                    withView {
                        hideProgress()
                        close()
                    }
                }
            ).runTask()
    }

    /**
     * Offline and status 429 override the caller's fallback; for example, a 429 on resend shows
     * too_many_tries instead of can_not_send_confirmation_code.
     */
    private fun errorMessage(error: Throwable, fallback: Int): Int = when {
        error is OfflineError -> R.string.no_internet_connection
        error is ApiError && error.hasStatusCode(429) -> R.string.too_many_tries
        else -> fallback
    }

    fun onBackPressed() {
        withView { close() }
    }

    companion object {
        private const val RESEND_DELAY_MS = 60000
    }
}
