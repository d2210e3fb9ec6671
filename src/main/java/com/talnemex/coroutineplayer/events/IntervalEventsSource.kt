/*
 * Emits Unit on a fixed timer instead of from sent data.
 */
package com.talnemex.coroutineplayer.events

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

class IntervalEventsSource(private val interval: Long, private val timeUnit: TimeUnit) :
    EventsSource<Unit> {

    override suspend fun blockAndConsumeEachNext(
        startWithPreviousEvent: Boolean,
        onNext: (Unit) -> Unit
    ) {
        if (startWithPreviousEvent) {
            onNext(Unit)
        }

        // Never returns normally; it ends only when the calling coroutine is cancelled, because
        // delay is a cancellation point.
        while (true) {
            delay(timeUnit.toMillis(interval))
            onNext(Unit)
        }
    }

    override suspend fun getLatestOrWaitForIt() {
        delay(timeUnit.toMillis(interval))
    }
}
