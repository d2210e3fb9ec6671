/*
 * Confirms an account with a phone number and a code. AccountConfirmedPoster runs only after the
 * server call completes successfully.
 */
package com.talnemex.v3.interactors.auth

import com.talnemex.api.AccountConfirmedPoster
import com.talnemex.api.ApiAuth
import com.talnemex.mvp.interactors.CompletableInteractor

import rx.Completable

class ConfirmUserInteractor : CompletableInteractor<ConfirmUserInteractor.Params> {
    override fun interact(params: ConfirmUserInteractor.Params): Completable =
            ApiAuth().confirmUser(params.phone, params.code)
                    .doOnCompleted(AccountConfirmedPoster)

    /**
     * Both values are passed to confirmUser unchanged.
     */
    data class Params(val phone: String, val code: String)
}
