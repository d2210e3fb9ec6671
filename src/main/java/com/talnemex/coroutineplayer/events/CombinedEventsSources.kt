/*
 * Merges two event sources into one that emits a combined value whenever either source produces an
 * event, once both have produced at least one. Each source is consumed in its own child coroutine,
 * and both store their latest event in shared local holders before calling a common emit step.
 */
package com.talnemex.coroutineplayer.events

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class CombinedEventsSources<T1, T2, R>(
    private val source1: EventsSource<T1>,
    private val source2: EventsSource<T2>,
    private val combine: (T1, T2) -> R
) : EventsSource<R> {
    /**
     * Only a missing wrapper means "no event yet", so a source whose event value is null still
     * counts as having emitted.
     */
    private fun combineEvents(leftEvent: EventWrapper<T1>?, rightEvent: EventWrapper<T2>?): EventWrapper<R>? {
        return if (leftEvent != null && rightEvent != null) {
            EventWrapper(combine(leftEvent.value, rightEvent.value))
        } else {
            null
        }
    }

    override suspend fun blockAndConsumeEachNext(startWithPreviousEvent: Boolean, onNext: (R) -> Unit) {
        var wrapper1: EventWrapper<T1>? = null
        var wrapper2: EventWrapper<T2>? = null

        // Emits a combined value only once both sources have produced an event
        val send = {
            combineEvents(wrapper1, wrapper2)?.value?.let { onNext(it) }
        }

        // Suspends until both consumers return; cancelling the caller cancels both children.
        coroutineScope {
            launch {
                source1.blockAndConsumeEachNext(startWithPreviousEvent) {
                    wrapper1 = EventWrapper(it)
                    send()
                }
            }

            launch {
                source2.blockAndConsumeEachNext(startWithPreviousEvent) {
                    wrapper2 = EventWrapper(it)
                    send()
                }
            }
        }
    }

    override suspend fun getLatestOrWaitForIt(): R {
        // Waits on source1 first, then on source2, one after the other.
        return combine(source1.getLatestOrWaitForIt(), source2.getLatestOrWaitForIt())
    }
}
