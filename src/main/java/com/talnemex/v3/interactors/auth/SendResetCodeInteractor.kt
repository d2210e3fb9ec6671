package com.talnemex.v3.interactors.auth

import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiError
import com.talnemex.mvp.interactors.PasswordInteractor
import rx.Completable

/**
 * Sets the new password of a user whose reset was confirmed without a code (by a phone call), the
 * server having allowed it (PUT /v1/users/passwords without a code).
 */
class SendResetCodeInteractor(private val username: String) : PasswordInteractor<String> {
    override fun request(params: String): Completable =
        ApiAuth().resetPasswordWithoutConfirmation(username, params)
            .onErrorResumeNext { Completable.error(ApiError.from(it)) }
}
