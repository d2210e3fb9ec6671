package com.talnemex.v3.interactors.auth

import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiError
import com.talnemex.mvp.interactors.PasswordInteractor
import rx.Completable

/** Sets the new password with the reset code the user received (PUT /v1/users/passwords). */
class ResetPasswordInteractor(private val username: String, private val code: String) : PasswordInteractor<String> {
    override fun request(params: String): Completable =
        ApiAuth().resetPassword(username, code, params)
            .onErrorResumeNext { Completable.error(ApiError.from(it)) }
}
