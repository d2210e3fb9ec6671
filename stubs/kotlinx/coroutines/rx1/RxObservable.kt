// Stands in for kotlinx-coroutines-rx1's rxObservable (only the older experimental package is served):
// a cold rx.Observable whose subscription runs the producer coroutine in this scope and emits what it sends.
package kotlinx.coroutines.rx1

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.launch
import rx.Emitter
import rx.Observable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@OptIn(ExperimentalCoroutinesApi::class)
fun <T> CoroutineScope.rxObservable(
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend ProducerScope<T>.() -> Unit
): Observable<T> = Observable.create({ emitter ->
    val job = launch(context) {
        try {
            produce(block = block).consumeEach { emitter.onNext(it) }
            emitter.onCompleted()
        } catch (e: CancellationException) {
            // unsubscribed: nobody is left to tell
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }
    emitter.setCancellation { job.cancel() }
}, Emitter.BackpressureMode.BUFFER)
