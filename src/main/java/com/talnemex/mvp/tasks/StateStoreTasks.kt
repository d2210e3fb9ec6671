package com.talnemex.mvp.tasks

import com.talnemex.mvp.state.StateStore
import com.talnemex.mvp.state.StoreState

/** Follows the store's state: each output goes to [onNext]. */
fun <Request, Actions, Output, State : StoreState<Request, Output>> StateStore<Request, Actions, State>.toStateTask(
    onError: (Throwable) -> Unit = { android.util.Log.e("Task", "task failed", it) },
    onNext: (Output) -> Unit = {}
): Task = state.observe().toObservableTask(onError = onError, onNext = onNext)
