package com.talnemex.mvp.state

import rx.Observable

/** A state a [StateStore] keeps: it takes [Request]s and emits what they lead to. */
interface StoreState<Request, Output> {
    fun request(request: Request)

    fun observe(): Observable<Output>
}

/**
 * Keeps one state, made on first use, for as long as its owner (a presenter) lives: callers change
 * it through [source], typed as the [Actions] the state implements, and follow it with [state]'s
 * observe.
 */
class StateStore<Request, Actions, State : StoreState<Request, *>>(create: () -> State) {
    val state: State by lazy(create)

    @Suppress("UNCHECKED_CAST")
    fun source(): Actions = state as Actions
}
