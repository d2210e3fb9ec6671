/*
 * Wraps an RxJava 1 Single, Observable or Completable as a Task. Each companion factory stores a
 * subscribe lambda that runs the stream on the io scheduler and delivers callbacks on the main
 * thread. execute runs that lambda, passes in the executor's onFinished, and returns a handle
 * whose cancel unsubscribes.
 */
package com.talnemex.mvp.tasks

import rx.Completable
import rx.Observable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A task over an rx stream: the work runs on the io scheduler and the callbacks on the main thread.
 * Cancelling unsubscribes.
 */
class RxTask(
    override val key: Any,
    override val conflictStrategy: ConflictResolvingStrategy,
    private val subscribe: (onFinished: () -> Unit) -> Subscription
) : Task {
    override fun execute(onFinished: () -> Unit): TaskHandle {
        // Subscribing here, not in the factory, means a built task does nothing until executed,
        // and each execute subscribes anew.
        val subscription = subscribe(onFinished)
        return object : TaskHandle {
            override fun cancel() = subscription.unsubscribe()
        }
    }

    companion object {
        /**
         * onFinished sits in finally, so the task is reported finished even when onSuccess or
         * onError throws.
         */
        fun <T> single(
            single: Single<T>,
            key: Any,
            strategy: ConflictResolvingStrategy,
            onError: (Throwable) -> Unit,
            onSuccess: (T) -> Unit
        ): Task = RxTask(key, strategy) { onFinished ->
            single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { try { onSuccess(it) } finally { onFinished() } },
                { try { onError(it) } finally { onFinished() } })
        }

        /**
         * onNext never calls onFinished: only onError or completion ends the task, so an endless
         * stream runs until cancelled.
         */
        fun <T> observable(
            observable: Observable<T>,
            key: Any,
            strategy: ConflictResolvingStrategy,
            onError: (Throwable) -> Unit,
            onComplete: () -> Unit,
            onNext: (T) -> Unit
        ): Task = RxTask(key, strategy) { onFinished ->
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { onNext(it) },
                { try { onError(it) } finally { onFinished() } },
                { try { onComplete() } finally { onFinished() } })
        }

        fun completable(
            completable: Completable,
            key: Any,
            strategy: ConflictResolvingStrategy,
            onError: (Throwable) -> Unit,
            onComplete: () -> Unit
        ): Task = RxTask(key, strategy) { onFinished ->
            completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { try { onComplete() } finally { onFinished() } },
                { try { onError(it) } finally { onFinished() } })
        }
    }
}
