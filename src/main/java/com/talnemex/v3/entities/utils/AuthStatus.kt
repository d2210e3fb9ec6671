package com.talnemex.v3.entities.utils

import com.talnemex.cache.ProfileCache
import rx.Observable

/** Changes of who uses the app. */
object AuthStatus {
    /**
     * The time of each change of user: a sign-in, a profile switch or a sign-out. Nothing is sent
     * on subscription.
     */
    fun observeUserChanges(): Observable<Long> =
        Observable.merge(ProfileCache.observeCurrentProfileChanged(), SignedOutEvent.observe())
            .map { System.currentTimeMillis() }
}
