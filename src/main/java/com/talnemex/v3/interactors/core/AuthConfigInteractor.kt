package com.talnemex.v3.interactors.core

import com.talnemex.mvp.interactors.SingleInteractor
import rx.Single

/**
 * A one-result request of the sign-in flow, such as loading the auth config
 * (GET /v1/auth_config.json) or checking a code: [request] makes it for the params.
 */
class AuthConfigInteractor<T, P>(private val request: (P) -> Single<T>) : SingleInteractor<T, P> {
    override fun interact(params: P): Single<T> = Single.defer { request(params) }
}
