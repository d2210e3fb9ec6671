package com.talnemex.v3.interactors.core

import com.talnemex.mvp.interactors.CompletableInteractor
import rx.Completable

/** A completable interactor given as a function. */
class SimpleInteractor<Params>(private val action: (Params) -> Completable) : CompletableInteractor<Params> {
    override fun interact(params: Params): Completable = action(params)
}
