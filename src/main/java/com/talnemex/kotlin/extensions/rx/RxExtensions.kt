/*
 * Adapts RxJava 1 Observable, Single and Completable to Kotlin lambdas and coroutines. The
 * subscribeBy overloads wrap subscribe with an error callback that logs through Logger by default,
 * and the later subscribeByX, subscribeWith and subscribeOnX helpers all delegate to them. toFlow
 * and await turn Rx sources into a Flow or a suspend call and unsubscribe when the coroutine side
 * is cancelled, while flowAsObservable goes the other way. The retry helpers count errors inside
 * retryWhen and wait with a timer before each resubscription, and errorWhen turns matching items
 * into errors.
 */
package com.talnemex.kotlin.extensions.rx

import com.talnemex.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.rx1.rxObservable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import rx.Completable
import rx.Observable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Nulls are removed by the filter, and the cast only narrows the static type.
 */
fun <T> Observable<T>.filterNotNull(): Observable<T> = filter { it != null }.map { it as T }
    
/**
 * Work is subscribed on the io scheduler and items and errors arrive on the Android main thread.
 */
fun <T> Observable<T>.subscribeAsyncOnMain(
        onError: (Throwable) -> Unit = {
            Logger.logError(this, it)
        },
        onNext: (T) -> Unit
): Subscription = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, onError)

fun <T> Observable<T>.subscribeBy(
        onError: (Throwable) -> Unit = {
            Logger.log(this, "Observable.subscribeBy: $it")
        },
        onNext: (T) -> Unit
): Subscription = subscribe(onNext, onError)

fun Completable.subscribeBy(
        onError: (Throwable) -> Unit = {
            Logger.log(this, "Completable.subscribeBy: $it")
        },
        onComplete: () -> Unit
): Subscription = subscribe(onComplete, onError)

fun <T> Single<T>.subscribeBy(
        onError: (Throwable) -> Unit = {
            Logger.log(this, "Single.subscribeBy: $it")
        },
        onSuccess: (T) -> Unit
): Subscription = subscribe(onSuccess, onError)  

/**
 * Items are offered into the channel, and awaitClose keeps the flow open until the collector
 * stops, when its block unsubscribes from the source.
 */
fun <T> Observable<T>.toFlow(): Flow<T> = channelFlow {
    val subscription = subscribeBy(onNext = { offer(it) })
    awaitClose {
        if (!subscription.isUnsubscribed) subscription.unsubscribe()
    }

}


suspend fun <T> Single<T>.await(): T {
    return suspendCancellableCoroutine { continuation ->
        val subscription = subscribeBy(onSuccess = {
            continuation.resume(it)
        }, onError = {
            Logger.log(this, "Exception into await: $it")
            continuation.resumeWithException(it)
        })

        // A cancelled coroutine also drops the Rx subscription, so the Single's callbacks no
        // longer reach the continuation.
        continuation.invokeOnCancellation {
            if (!subscription.isUnsubscribed) subscription.unsubscribe()
        }
    }
}

fun Completable.keepAliveWhenUnsubscribed(): Completable {

    // The shared upstream gets its own subscriber, so it keeps running after the caller unsubscribes
    return this.toObservable<Any>().share().run {
        toCompletable().doOnSubscribe {
            // The extra subscriber swallows errors so its bare subscribe() has an error path,
            // while the caller still sees the error through toCompletable.
            onErrorResumeNext { Observable.empty<Any>() }.subscribe()
        }
    }
}

inline fun <T> Observable<T>.retryDelayedOrWhenCondition(
        maxRetries: Int,
        delayMillis: Int,
        crossinline retryCondition: () -> Boolean) =

        retryWhen { throwables ->
            var retryCount = 0
            // With maxRetries 3, the first two errors wait delayMillis and resubscribe; from the
            // third on, retryCondition is asked and retries continue only while it returns true.
            throwables.flatMap { throwable ->
                if (++retryCount >= maxRetries && !retryCondition())
                    Observable.error<Long>(throwable)
                else
                    Observable.timer(delayMillis.toLong(), TimeUnit.MILLISECONDS)
            }
        }

inline fun <T> Single<T>.retryDelayedWhenCondition(
        maxRetries: Int,
        delayMillis: Int,
        crossinline retryCondition: (Throwable) -> Boolean) =

        retryWhen { throwables ->
            var retryCount = 0
            // The count grows only for errors that pass retryCondition, so with maxRetries 3 two
            // retries happen and the third matching error, or any non-matching one, is passed on.
            throwables.flatMap { throwable ->
                if (retryCondition(throwable) && ++retryCount < maxRetries)
                    Observable.timer(delayMillis.toLong(), TimeUnit.MILLISECONDS)
                else
                    Observable.error<Long>(throwable)
            }
        }
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> flowAsObservable(
		scope: CoroutineScope = GlobalScope,
		block: suspend () -> Flow<T>
): Observable<T> {
	// block runs inside a new coroutine in scope for each subscriber; normal completion closes the
	// channel and catch closes it with the error.
	return scope.rxObservable {
		block().onCompletion {
			if (it == null) channel.close()
		}.onEach {
			channel.offer(it)
		}.catch {
			channel.close(it)
		}.collect()
	}
}

/**
 * The RuntimeException carries no message, and map sends it downstream as onError.
 */
fun <T> Observable<T>.errorWhen(condition: (T) -> Boolean): Observable<T> = map {
    if (condition(it))
        throw RuntimeException()
    return@map it
}

fun <T> Single<T>.errorWhen(condition: (T) -> Boolean): Single<T> = map {
    if (condition(it))
        throw RuntimeException()
    return@map it
}

fun <T> Single<T>.subscribeBySingle(
        onError: (Throwable) -> Unit = { Logger.log(this, "Single.subscribeBy: $it") },
        onSuccess: (T) -> Unit
): Subscription = subscribeBy(onError, onSuccess)

fun <T> Observable<T>.subscribeByObservable(
        onError: (Throwable) -> Unit = { Logger.log(this, "Observable.subscribeBy: $it") },
        onNext: (T) -> Unit
): Subscription = subscribeBy(onError, onNext)

/**
 * The JvmName keeps this from clashing on the JVM with the extension above, which compiles to the
 * same static signature.
 */
@JvmName("subscribeByObservableOf")
fun <T> subscribeByObservable(observable: Observable<T>, onError: (Throwable) -> Unit, onNext: (T) -> Unit): Subscription =
        observable.subscribeBy(onError, onNext)

fun Completable.subscribeByCompletable(
        onError: (Throwable) -> Unit = { Logger.log(this, "Completable.subscribeBy: $it") },
        onComplete: () -> Unit
): Subscription = subscribeBy(onError, onComplete)

/**
 * Errors fall to the default handler, which only logs them.
 */
fun <T> Observable<T>.subscribeOnNext(onNext: (T) -> Unit): Subscription = subscribeBy(onNext = onNext)

fun <T> Single<T>.subscribeOnSuccess(onSuccess: (T) -> Unit): Subscription = subscribeBy(onSuccess = onSuccess)

fun <T> Single<T>.subscribeWith(
        onError: (Throwable) -> Unit = { Logger.log(this, "Single.subscribeBy: $it") },
        onSuccess: (T) -> Unit
): Subscription = subscribeBy(onError, onSuccess)
