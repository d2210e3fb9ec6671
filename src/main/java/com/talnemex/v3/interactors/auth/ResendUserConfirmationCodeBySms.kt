package com.talnemex.v3.interactors.auth

import com.talnemex.api.ApiAuth
import com.talnemex.mvp.interactors.CompletableInteractor
import rx.Completable

/** Asks the server to send a new account confirmation code by SMS to the phone (the username). */
class ResendUserConfirmationCodeBySms : CompletableInteractor<String> {
    override fun interact(params: String): Completable =
        ApiAuth().requestRegistrationCode(params).toCompletable()
}
