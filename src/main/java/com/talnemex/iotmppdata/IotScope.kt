/*
 * Runs coroutines on one process-wide IO scope. launch swallows cancellation and logs any other
 * throwable instead of letting it propagate, and ticker turns an endless producer on that same
 * scope into a Flow of periodic Unit ticks.
 */
package com.talnemex.iotmppdata

import io.github.aakira.napier.Napier
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart

object IotScope {
    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    private val scope = CoroutineScope(Dispatchers.IO)

    fun scope(): CoroutineScope = scope

    fun launch(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        // Catching inside the child keeps a failure from reaching the scope's Job, so one failing
        // block does not cancel the shared scope.
        return scope.launch(context, start) {
            try {
                block()
            } catch (e: CancellationException) {
                // cancellation is expected and not logged
            } catch (e: Throwable) {
                e.printStackTrace()
                Napier.e("[iot] Exception!!!!: $e")
            }
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    fun ticker(delayMillis: Long, initialDelayMillis: Long = 0): Flow<Unit> {
        // The produce channel has no buffer, so send suspends until the collector takes each tick,
        // and ticks never queue up. consumeAsFlow allows only one collection, and ending it
        // cancels this loop.
        return scope.produce<Unit>(Dispatchers.Unconfined) {
            delay(initialDelayMillis)
            while (true) {
                send(Unit)
                delay(delayMillis)
            }
        }.consumeAsFlow()
    }

}
