package com.talnemex.player.analytics.v2.internal

import com.talnemex.kotlin.extensions.rx.subscribeByObservable
import java.util.concurrent.TimeUnit
import kotlin.math.max
import rx.Observable
import rx.Subscription

/**
 * Invokes [onBeat] periodically with the number of the beat, starting from 0.
 * The period is the larger of period and minimalPeriod.
 *
 * Call start to start beating
 * Call stop to stop beating and notify onStop
 * Call cancel to stop beating without notifying onStop
 *
 * @param delayAfter the delay before the first beat. Default - 0
 */
internal class RxHeartbeat(
    private val delayAfter: Long = 0L,
    period: Long,
    minimalPeriod: Long,
    private val units: TimeUnit,
    private val onBeat: (Int) -> Any,
    private val onStart: () -> Any = {},
    private val onStop: () -> Any = {}
) {
    private var count = 0
    // Read in units. For example, period 2 and minimalPeriod 5 give 5 units between beats.
    private val periodInUnits = max(period, minimalPeriod)

    private var subscription: Subscription? = null

    fun start() {
        // An existing subscription that is still subscribed makes start a no-op, so repeated calls do
        // not reset the beat count.
        subscription
            ?.takeIf { !it.isUnsubscribed }
            ?.also { return }

        subscription?.takeIf { !it.isUnsubscribed }?.let {
            it.unsubscribe()
            onStop.invoke()
        }
        // Beat numbers restart from 0 on every real start.
        count = 0

        val observable = Observable.interval(delayAfter, periodInUnits, units)
            .subscribeOn(rx.schedulers.Schedulers.computation())
            .observeOn(rx.schedulers.Schedulers.io())
            .onBackpressureLatest()

        // Post-increment hands the current count to onBeat, so the first beat receives 0.
        subscription = subscribeByObservable(observable, { onStop() }, { onBeat(count++) })

        onStart.invoke()
    }

    fun stop() {
        subscription?.let {
            it.unsubscribe()
            onStop.invoke()
        }
    }

    // Unlike stop, this never invokes onStop.
    fun cancel() {
        subscription?.unsubscribe()
    }
}
