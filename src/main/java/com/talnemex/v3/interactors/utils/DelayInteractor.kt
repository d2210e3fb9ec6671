/*
 * Wraps Completable.timer so a pause can be used as a CompletableInteractor; the params are
 * ignored and no value is emitted.
 */
package com.talnemex.v3.interactors.utils

import com.talnemex.mvp.interactors.CompletableInteractor
import com.talnemex.mvp.interactors.NoParams
import rx.Completable
import java.util.concurrent.TimeUnit

/** Completes once the delay has passed after subscription. */
class DelayInteractor(val delay: Long, val unit: TimeUnit) : CompletableInteractor<NoParams> {
    override fun interact(params: NoParams): Completable = Completable.timer(delay, unit)
}
