package com.talnemex.coroutineplayer.events

/** A stream of player events a coroutine can wait on. */
interface EventsSource<T> {
    /** Calls [onNext] for each following event (and first for the last one, if asked) until cancelled. */
    suspend fun blockAndConsumeEachNext(startWithPreviousEvent: Boolean = false, onNext: (T) -> Unit)

    suspend fun getLatestOrWaitForIt(): T
}
