package com.talnemex.v3.entities.utils

import com.talnemex.api.TokenAuthenticator
import rx.Observable
import rx.subjects.PublishSubject

/** Whether the user has to sign in, and when the signed-in user changes. */
object AuthStatus {
    private val userChanges = PublishSubject.create<Long>()

    /** To be called when the user signs in or out, or saves or deletes a profile. */
    @JvmStatic
    fun notifyUserChanged() {
        userChanges.onNext(System.currentTimeMillis())
    }

    /** The time of each change of the signed-in user (a sign in, or a sign-out's SignedOutEvent), starting with now. */
    @JvmStatic
    fun observeUserChanges(): Observable<Long> = userChanges.mergeWith(SignedOutEvent.observe().map { System.currentTimeMillis() }).startWith(Observable.fromCallable { System.currentTimeMillis() })

    /** Whether signing in is needed, now and after each change of the user. */
    @JvmStatic
    fun observeNeedAuth(): Observable<Boolean> =
        observeUserChanges().map { TokenAuthenticator.getInstance().userNeedAuth() }.distinctUntilChanged()
}
