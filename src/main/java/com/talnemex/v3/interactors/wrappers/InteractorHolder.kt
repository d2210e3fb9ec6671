package com.talnemex.v3.interactors.wrappers

import com.talnemex.mvp.interactors.ObservableInteractor
import rx.Observable

/** Creates its interactor on the first interact and keeps it; current() is null until then. */
class InteractorHolder<T, P, I : ObservableInteractor<T, P>>(private val create: () -> I) : ObservableInteractor<T, P> {
    private var interactor: I? = null

    fun current(): I? = interactor

    override fun interact(params: P): Observable<T> = (interactor ?: create().also { interactor = it }).interact(params)
}
