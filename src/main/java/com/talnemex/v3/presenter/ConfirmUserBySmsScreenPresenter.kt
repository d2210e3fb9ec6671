/*
 * Drives SMS confirmation of a phone. It checks the code's length, confirms the code with
 * ConfirmUserInteractor, then signs in with the stored phone and password, and finally opens the
 * main page or returns to sign-in. Two child presenters share the screen. The text input's changes
 * re-evaluate the confirm button, and the countdown timer's start and stop toggle the resend
 * action. When codeSent is true, the timer gets a one-minute offset at construction, but only
 * resendCode calls start().
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiClient
import com.talnemex.api.HttpError
import com.talnemex.features.auth.AuthManager
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toActionTask
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.PageUtil
import com.talnemex.v3.contract.ConfirmUserBySmsScreen
import com.talnemex.v3.interactors.auth.ConfirmUserInteractor
import com.talnemex.v3.interactors.auth.ResendUserConfirmationCodeBySms
import com.talnemex.v3.interactors.pages.GetMainPageInteractor

class ConfirmUserBySmsScreenPresenter(
    private val phone: String,
    private val password: String,
    codeSent: Boolean
) : MvpPresenter<ConfirmUserBySmsScreen.View>(), ConfirmUserBySmsScreen.Presenter {

    companion object {
        /**
         * A code is accepted only at exactly this length; shorter and longer input both fail.
         */
        private const val CONFIRMATION_CODE_LENGTH = 4
        /**
         * 60 * 1000 = 60000 ms, one minute, passed to setOffsetFromNow.
         */
        private const val CODE_RESEND_INTERVAL_MS = 60 * 1000
    }

    private val codePresenter = bindChild(
        TextInputPresenter(object : TextInputPresenter.OnTextChangedListener {
            override fun onTextChanged() {
                updateConfirmationButtonAvailability()
            }
        })
    ) { code }

    private val resendCodeTimerPresenter = bindChild(
        CountdownTimerPresenter(object : CountdownTimerPresenter.OnTimerListener {
            override fun onTimerStarted() {
                view?.disableResendCode()
            }

            override fun onTimerStopped() {
                view?.enableResendCode()
            }
        })
    ) { resendCodeTimer }

    private val getMainPage = GetMainPageInteractor()
    private val resendConfirmation = ResendUserConfirmationCodeBySms()
    private val confirmUser = ConfirmUserInteractor()

    init {
        if (codeSent) {
            resendCodeTimerPresenter.setOffsetFromNow(CODE_RESEND_INTERVAL_MS)
        }
    }

    override fun backToSignIn() {
        PageUtil.showSignIn()
    }

    override fun cancelRegistration() {
        view?.showCancelRegistrationDialog()
    }

    override fun confirmUser() {
        // The same condition appears in updateConfirmationButtonAvailability, so the two must
        // change together. Invalid input sets a field error without calling the server.
        if (!codePresenter.isEmpty && codePresenter.text.length == CONFIRMATION_CODE_LENGTH) {
            runWhileViewAttached(confirmUser.toTask(
                ConfirmUserInteractor.Params(phone, codePresenter.text),
                {
                    // Only an HttpError carrying invalid_confirmation_code becomes a field error;
                    // any other failure shows nothing here.
                    if (it is HttpError && it.hasError("invalid_confirmation_code")) {
                        codePresenter.setError(com.talnemex.lib.R.string.invalid_confirmation_code)
                    }
                },
                { onUserConfirmed() }
            ))
        } else {
            codePresenter.setError(com.talnemex.lib.R.string.enter_valid_confirmation_code)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Each attach re-pushes the phone, the resend state taken from the timer, and the button
        // state, so a newly attached view matches the presenter.
        view?.showPhoneToConfirm(phone)

        if (resendCodeTimerPresenter.isStopped())
            view?.enableResendCode()
        else
            view?.disableResendCode()

        updateConfirmationButtonAvailability()
    }

    override fun resendCode() {
        runWhileViewAttached(resendConfirmation.toTask(
            phone,
            { view?.showCodeSendingError() },
            {
                // Only a successful resend restarts the one-minute countdown; on failure the timer
                // is left as it was.
                resendCodeTimerPresenter.setOffsetFromNow(CODE_RESEND_INTERVAL_MS)
                resendCodeTimerPresenter.start()
            }
        ))
    }

    /**
     * Unlike the other calls here, this task runs through runWhileAlive rather than
     * runWhileViewAttached.
     */
    private fun onUserConfirmed() {
        // Sign-in outcome is handled the same way on success and on failure
        runWhileAlive(AuthManager
            .signInByPassword(phone, password)
            .toActionTask(
                AuthManager,
                { onAuthComplete() },
                { onAuthComplete() }
            ))
    }

    private fun onAuthComplete() {
        // The next step depends on the token authenticator's state, not on which sign-in callback
        // fired.
        if (ApiClient.getTokenAuthenticator().isUserAuthorized) {
            runWhileViewAttached(getMainPage.toTask(onSuccess = { view?.goToMainPage(it) }))
        } else {
            PageUtil.showSignIn()
        }
    }

    /**
     * Runs on every attach and on every text change of the code input.
     */
    private fun updateConfirmationButtonAvailability() {
        if (!codePresenter.isEmpty && codePresenter.text.length == CONFIRMATION_CODE_LENGTH) {
            view?.enableConfirmationButton()
        } else {
            view?.disableConfirmationButton()
        }
    }
}
