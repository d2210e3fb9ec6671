/*
 * Turns RxJava 1 streams and interactors into Tasks for a presenter's executor. Each builder ends
 * in one of the three RxTask factories, mostly through toSingleTask, toObservableTask or
 * toCompletableTask, and the many short names are aliases that differ only in name. Unless a
 * caller passes a key, each task gets a new Any() as its key, so no two tasks from separate calls
 * share a key, and the strategy is KEEP_LAST. An omitted onError logs the error under the tag
 * "Task".
 */
package com.talnemex.mvp.tasks

import com.talnemex.mvp.interactors.CompletableInteractor
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.mvp.interactors.SingleInteractor
import rx.Completable
import rx.Observable
import rx.Single

/** Errors no caller handles are logged, never thrown. */
private val logError: (Throwable) -> Unit = { android.util.Log.e("Task", "task failed", it) }

// rx types

fun <T> Single<T>.toSingleTask(
    key: Any = Any(),
    strategy: ConflictResolvingStrategy = ConflictResolvingStrategy.KEEP_LAST,
    onError: (Throwable) -> Unit = logError,
    onSuccess: (T) -> Unit = {}
): Task = RxTask.single(this, key, strategy, onError, onSuccess)

/**
 * Same as toSingleTask with its defaults, a fresh key and KEEP_LAST; the next three functions are
 * the same alias under other names.
 */
fun <T> Single<T>.toTask(onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit = {}): Task =
    toSingleTask(onError = onError, onSuccess = onSuccess)

fun <T> Single<T>.toResultTask(onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit = {}): Task =
    toSingleTask(onError = onError, onSuccess = onSuccess)

fun <T> Single<T>.toItemTask(onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit = {}): Task =
    toSingleTask(onError = onError, onSuccess = onSuccess)

fun <T> Single<T>.toLoadingTask(onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit = {}): Task =
    toSingleTask(onError = onError, onSuccess = onSuccess)

/**
 * The full Observable form. onComplete defaults to nothing, and the aliases below take only
 * onError and onNext, so none of them can react to completion.
 */
fun <T> Observable<T>.toObservableTask(
    key: Any = Any(),
    strategy: ConflictResolvingStrategy = ConflictResolvingStrategy.KEEP_LAST,
    onError: (Throwable) -> Unit = logError,
    onComplete: () -> Unit = {},
    onNext: (T) -> Unit = {}
): Task = RxTask.observable(this, key, strategy, onError, onComplete, onNext)

fun <T> Observable<T>.toTask(onError: (Throwable) -> Unit = logError, onNext: (T) -> Unit = {}): Task =
    toObservableTask(onError = onError, onNext = onNext)

fun <T> Observable<T>.toSubscriptionTask(onError: (Throwable) -> Unit = logError, onNext: (T) -> Unit = {}): Task =
    toObservableTask(onError = onError, onNext = onNext)

fun <T> Observable<T>.subscribeToTask(onError: (Throwable) -> Unit = logError, onNext: (T) -> Unit = {}): Task =
    toObservableTask(onError = onError, onNext = onNext)

fun <T> Observable<T>.toObserverTask(onError: (Throwable) -> Unit = logError, onNext: (T) -> Unit = {}): Task =
    toObservableTask(onError = onError, onNext = onNext)

fun <T> Observable<T>.toObservingTask(onError: (Throwable) -> Unit = logError, onNext: (T) -> Unit = {}): Task =
    toObservableTask(onError = onError, onNext = onNext)

fun <T> Observable<T>.toStateTask(onError: (Throwable) -> Unit = logError, onNext: (T) -> Unit = {}): Task =
    toObservableTask(onError = onError, onNext = onNext)

fun <T> Observable<T>.toStreamTask(onError: (Throwable) -> Unit = logError, onNext: (T) -> Unit = {}): Task =
    toObservableTask(onError = onError, onNext = onNext)

fun <T> Observable<T>.observeTask(onError: (Throwable) -> Unit = logError, onNext: (T) -> Unit = {}): Task =
    toObservableTask(onError = onError, onNext = onNext)

/**
 * Takes no key: each call gets a new Any() and KEEP_LAST. Use toActionTask to give a completable
 * task a key.
 */
fun Completable.toCompletableTask(
    onError: (Throwable) -> Unit = logError,
    onComplete: () -> Unit = {}
): Task = RxTask.completable(this, Any(), ConflictResolvingStrategy.KEEP_LAST, onError, onComplete)

/**
 * Passes its arguments by position, so the order onError, onComplete must stay the same as in
 * toCompletableTask.
 */
fun Completable.toTask(onError: (Throwable) -> Unit = logError, onComplete: () -> Unit = {}): Task =
    toCompletableTask(onError, onComplete)

// interactors

fun <T, P> SingleInteractor<T, P>.toTask(params: P, onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit = {}): Task =
    interact(params).toSingleTask(onError = onError, onSuccess = onSuccess)

/**
 * Calls interact with a new NoParams on each call. Since Params is declared in, this also applies
 * to an interactor whose params type is Any, but not to one typed for EmptyParams or AsyncResult.
 */
fun <T> SingleInteractor<T, NoParams>.toTask(onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit = {}): Task =
    toTask(NoParams(), onError, onSuccess)

/**
 * toTaskWithArg, toParamsSingleTask and requestTask differ from toTask only in name.
 */
fun <T, P> SingleInteractor<T, P>.toTaskWithArg(params: P, onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit = {}): Task =
    toTask(params, onError, onSuccess)

fun <T, P> SingleInteractor<T, P>.toParamsSingleTask(params: P, onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit = {}): Task =
    toTask(params, onError, onSuccess)

fun <T, P> SingleInteractor<T, P>.requestTask(params: P, onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit = {}): Task =
    toTask(params, onError, onSuccess)

/**
 * Unlike the other NoParams builders it takes a key, so repeated calls can share one; the strategy
 * stays KEEP_LAST.
 */
fun <T> SingleInteractor<T, NoParams>.toSingleTask(
    key: Any = Any(),
    onError: (Throwable) -> Unit = logError,
    onSuccess: (T) -> Unit = {}
): Task = interact(NoParams()).toSingleTask(key = key, onError = onError, onSuccess = onSuccess)

fun <T> SingleInteractor<T, NoParams>.toInteractorTask(onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit = {}): Task =
    toTask(NoParams(), onError, onSuccess)

/**
 * Keys each task by a new Any(). The toObserverTask extension on ObservableInteractor instead uses
 * the interactor itself as the key, so its tasks share one key per interactor.
 */
fun <T, P> ObservableInteractor<T, P>.toTask(params: P, onError: (Throwable) -> Unit = logError, onNext: (T) -> Unit = {}): Task =
    interact(params).toObservableTask(onError = onError, onNext = onNext)

fun <T> ObservableInteractor<T, NoParams>.toTask(onError: (Throwable) -> Unit = logError, onNext: (T) -> Unit = {}): Task =
    toTask(NoParams(), onError, onNext)

fun <T, P> ObservableInteractor<T, P>.toParamsObservableTask(params: P, onError: (Throwable) -> Unit = logError, onNext: (T) -> Unit = {}): Task =
    toTask(params, onError, onNext)

/**
 * Extends the interactor, not an Observable: it calls interact(NoParams()) and then reaches the
 * Observable toObservableTask through toTask.
 */
fun <T> ObservableInteractor<T, NoParams>.toObservableTask(onError: (Throwable) -> Unit = logError, onNext: (T) -> Unit = {}): Task =
    toTask(NoParams(), onError, onNext)

/**
 * interact runs as soon as the task is built; only the subscription, and so the work the
 * Completable defers, waits for execute.
 */
fun <P> CompletableInteractor<P>.toTask(params: P, onError: (Throwable) -> Unit = logError, onComplete: () -> Unit = {}): Task =
    interact(params).toCompletableTask(onError, onComplete)

fun CompletableInteractor<NoParams>.toTask(onError: (Throwable) -> Unit = logError, onComplete: () -> Unit = {}): Task =
    toTask(NoParams(), onError, onComplete)

fun <P> CompletableInteractor<P>.toCompletableTaskWithArg(params: P, onError: (Throwable) -> Unit = logError, onComplete: () -> Unit = {}): Task =
    toTask(params, onError, onComplete)

/**
 * The keyed form of toCompletableTask; the strategy is always KEEP_LAST.
 */
fun Completable.toActionTask(
    key: Any = Any(),
    onError: (Throwable) -> Unit = logError,
    onComplete: () -> Unit = {}
): Task = RxTask.completable(this, key, ConflictResolvingStrategy.KEEP_LAST, onError, onComplete)

fun <T, P> SingleInteractor<T, P>.toLoadTask(params: P, onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit = {}): Task =
    toTask(params, onError, onSuccess)

/** Each tick of a timer interactor calls [onTick]. */
fun <T> ObservableInteractor<T, NoParams>.toTimerTask(onError: (Throwable) -> Unit = logError, onTick: (T) -> Unit = {}): Task =
    toTask(NoParams(), onError, onTick)

fun CompletableInteractor<NoParams>.toSimpleTask(onError: (Throwable) -> Unit = logError, onComplete: () -> Unit = {}): Task =
    toTask(NoParams(), onError, onComplete)
