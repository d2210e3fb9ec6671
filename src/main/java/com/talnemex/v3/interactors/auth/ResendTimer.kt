package com.talnemex.v3.interactors.auth

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import rx.Observable
import java.util.concurrent.TimeUnit

/** Ticks at once and then every [periodMs] ms, so a resend countdown can be redrawn. */
class ResendTimer(private val periodMs: Long = 1000L) : ObservableInteractor<Long, NoParams> {
    override fun interact(params: NoParams): Observable<Long> =
        Observable.interval(0, periodMs, TimeUnit.MILLISECONDS)
}
