package com.talnemex.v3.interactors.wrappers

import com.talnemex.mvp.interactors.ObservableInteractor
import rx.Observable

/** Like [InteractorHolder], but reset() drops the interactor so the next interact starts a new one. */
class ResettableInteractor<T, P, I : ObservableInteractor<T, P>>(private val create: () -> I) : ObservableInteractor<T, P> {
    private var interactor: I? = null

    fun current(): I? = interactor

    fun reset() {
        interactor = null
    }

    override fun interact(params: P): Observable<T> = (interactor ?: create().also { interactor = it }).interact(params)
}
