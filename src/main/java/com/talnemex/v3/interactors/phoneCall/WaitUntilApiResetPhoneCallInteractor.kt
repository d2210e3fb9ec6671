/*
 * Polls the auth API every interval (five seconds by default) and completes once it reports a
 * password reset call as allowed for the phone; it never completes on its own until then.
 */
package com.talnemex.v3.interactors.phoneCall

import com.talnemex.api.ApiAuth
import com.talnemex.mvp.interactors.CompletableInteractor
import com.talnemex.mvp.interactors.NoParams
import rx.Completable
import rx.Observable
import java.util.concurrent.TimeUnit

class WaitUntilApiResetPhoneCallInteractor(
    val phone: String,
    val interval: Long = 5,
    val unit: TimeUnit = TimeUnit.SECONDS
) : CompletableInteractor<NoParams> {

    override fun interact(params: NoParams): Completable =
        Observable.interval(interval, unit).switchMap {
            // switchMap drops a check still pending when the next tick fires; the first true
            // passes the filter and completes.
            ApiAuth().validatePasswordResetCall(phone).map { it.data.allowed }
                // Not allowed yet comes as an error: ask again on the next tick.
                .onErrorReturn { false }
        }.filter { it }.first().toSingle().toCompletable()
}
