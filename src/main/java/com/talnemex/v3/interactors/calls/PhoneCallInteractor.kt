package com.talnemex.v3.interactors.calls

import com.talnemex.api.ApiAuth
import com.talnemex.mvp.interactors.CompletableInteractor
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.tasks.Task
import com.talnemex.mvp.tasks.toCompletableTask
import com.talnemex.v3.interactors.phoneCall.WaitUntilApiResetPhoneCallInteractor
import rx.Completable

/**
 * Asks the server for the password-reset call to [phone] (POST /v1/users/passwords/codes), then
 * waits until the server lets the reset through without a code
 * (GET /v1/users/password_reset_without_confirmation_status).
 */
class PhoneCallInteractor(
    private val phone: String,
    private val waitForCall: CompletableInteractor<NoParams> = WaitUntilApiResetPhoneCallInteractor(phone)
) : CompletableInteractor<NoParams> {

    override fun interact(params: NoParams): Completable =
        ApiAuth().sendPasswordResetCode(phone).toCompletable()
            .andThen(waitForCall.interact(params))

    fun toCompletableTask(onError: (Throwable) -> Unit, onComplete: () -> Unit): Task =
        interact(NoParams()).toCompletableTask(onError, onComplete)
}
