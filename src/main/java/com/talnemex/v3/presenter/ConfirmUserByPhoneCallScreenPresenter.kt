/*
 * Runs a small state machine for the confirmation by phone call. waitForConfirmation sets Loading,
 * waits for the interactor with a timeout, signs in, and ends in Completed, which opens the main
 * page, or in Error. Every change goes through setState, which also shows it. onViewAttached
 * replays the state and resumes the step it implies.
 */
package com.talnemex.v3.presenter

import com.talnemex.features.auth.AuthManager
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.CompletableInteractor
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.tasks.toCompletableTask
import com.talnemex.v3.contract.ConfirmUserByPhoneCall
import com.talnemex.v3.contract.ConfirmUserByPhoneCallScreen.State
import com.talnemex.v3.interactors.phoneCall.WaitUntilApiConfirmPhoneCallInteractor
import java.util.concurrent.TimeUnit

/**
 * Waits, at most [silentPushWaitingTimeout] ms, until the server reports the account [phone]
 * confirmed by the user's call (GET /v1/users/confirmation_status), then signs in with [password]
 * and leaves for the main page.
 */
class ConfirmUserByPhoneCallScreenPresenter(
    private val phone: String,
    private val password: String,
    private val silentPushWaitingTimeout: Long,
    private val waitForCall: CompletableInteractor<NoParams> = WaitUntilApiConfirmPhoneCallInteractor(phone)
) : MvpPresenter<ConfirmUserByPhoneCall.View>(), ConfirmUserByPhoneCall.Presenter {

    private var state = State.Idle

    override fun onViewAttached() {
        super.onViewAttached()
        showState()
        when (state) {
            // Idle and Loading both start a fresh wait on attach, Completed only navigates, and
            // any other state, such as Error, waits for retry.
            State.Idle, State.Loading -> waitForConfirmation()
            State.Completed -> withView { goToMainPage() }
            else -> Unit
        }
    }

    override fun retry() {
        // Does nothing unless the last wait failed, so a retry during Loading starts no second
        // wait.
        if (state == State.Error) {
            waitForConfirmation()
        }
    }

    override fun cancelRegistration() {
        withView { goToSignIn() }
    }

    private fun waitForConfirmation() {
        setState(State.Loading)
        // A timeout fails the chain, and it lands in State.Error like any other failure, a failed
        // sign-in included.
        waitForCall.interact(NoParams())
            .timeout(silentPushWaitingTimeout, TimeUnit.MILLISECONDS)
            .andThen(AuthManager.signInByPassword(phone, password))
            .toCompletableTask(
                { setState(State.Error) },
                {
                    setState(State.Completed)
                    withView { goToMainPage() }
                }
            ).runTask()
    }

    private fun setState(newState: State) {
        state = newState
        showState()
    }

    private fun showState() {
        // Uses the nullable view, so a state set while detached is only stored, and it is shown on
        // the next attach.
        viewContract?.showState(state, phone)
    }
}
