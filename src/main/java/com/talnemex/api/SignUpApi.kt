package com.talnemex.api

import com.talnemex.v3.items.UserAvailabilityItem
import rx.Completable

/** Registration of a new user (POST /v1/users). */
object SignUpApi {
    /**
     * Registers [username] (a phone or an email, as [type] tells) with [password] and the user's
     * [consent]. The server then sends the confirmation code.
     */
    fun signUp(username: String, password: String, type: UserAvailabilityItem.Type?, consent: Boolean): Completable =
        ApiAuth().signUp(username, password, consent)
            .toCompletable()
            .onErrorResumeNext { Completable.error(ApiError.from(it)) }
}
