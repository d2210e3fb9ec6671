/*
 * Emits an increasing Long counter, starting at 0, once per interval of the given unit, which
 * defaults to one second.
 */
package com.talnemex.v3.interactors.utils

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.schedulers.Schedulers

class TimerInteractor(val interval: Long = 1, val unit: TimeUnit = TimeUnit.SECONDS) :
        ObservableInteractor<Long, NoParams> {
    override fun interact(params: NoParams): Observable<Long> =
            Observable.interval(interval, unit).observeOn(Schedulers.io())
}
