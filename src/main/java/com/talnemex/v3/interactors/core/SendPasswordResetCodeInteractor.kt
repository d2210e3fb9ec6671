package com.talnemex.v3.interactors.core

import com.talnemex.mvp.interactors.CompletableInteractor
import rx.Completable

/** Asks for a password-reset code for the params (POST /v1/users/passwords/codes by [send]). */
class SendPasswordResetCodeInteractor<P>(private val send: (P) -> Completable) : CompletableInteractor<P> {
    override fun interact(params: P): Completable = Completable.defer { send(params) }
}
