/*
 * Holds the latest value of type T in a conflated broadcast channel so that suspending callers can
 * react to it. send replaces the stored value. Each reader opens its own subscription, which
 * starts with the current value if there is one, and closes it when done, so readers never take
 * events from each other.
 */
package com.talnemex.coroutineplayer.events

import com.talnemex.eventbasedplayer.PlayerEvent
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel.Factory.CONFLATED
import kotlinx.coroutines.channels.consume

class EventsChannel<T> private constructor(
    private val wrappedInitialValue: EventWrapper<T>?
) : EventsSource<T>, PlayerEvent<T> {
    /**
     * Conflated means only the newest value is kept, so offer never suspends and a new
     * subscription sees just the latest value.
     */
    private val channel = BroadcastChannel<EventWrapper<T>>(CONFLATED)

    init {
        wrappedInitialValue?.let {
            channel.offer(it)
        }
    }

    constructor() : this(null)
    constructor(initialValue: T) : this(EventWrapper(initialValue))

    override fun send(data: T) {
        channel.offer(
            EventWrapper(data)
        )
    }

    suspend fun waitForNextEvent() = channel.openSubscription().consume {
        // Skip current value
        poll()
        // Wait for next value
        receive().value
    }

    suspend fun waitUntil(condition: (T) -> Boolean): Unit = channel.openSubscription().consume {
        // Skip current value
        poll()
        // Wait for the next value that matches the condition
        for (event in this) {
            if (condition(event.value)) return
        }
    }

    override suspend fun blockAndConsumeEachNext(startWithPreviousEvent: Boolean, onNext: (T) -> Unit) =
        channel.openSubscription().consume {
            // Null when nothing has been sent and no initial value was given, so no previous event
            // reaches onNext.
            val prevValue = poll()

            if (startWithPreviousEvent && prevValue != null) {
                onNext(prevValue.value)
            }

            for (event in this) {
                onNext(event.value)
            }
        }

    override suspend fun getLatestOrWaitForIt(): T =
        channel.openSubscription().consume {
            (poll() ?: receive()).value
        }
}
