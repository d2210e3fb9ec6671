package com.talnemex.mvp.tasks

import com.talnemex.mvp.interactors.ObservableInteractor

/** Observes the interactor's results for [params] while the task runs. */
fun <T, P> ObservableInteractor<T, P>.toObserverTask(
    params: P,
    onError: (Throwable) -> Unit = { android.util.Log.e("Task", "task failed", it) },
    onNext: (T) -> Unit = {}
): Task = interact(params).toObservableTask(key = this, onError = onError, onNext = onNext)
