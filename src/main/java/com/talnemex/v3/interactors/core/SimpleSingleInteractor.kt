package com.talnemex.v3.interactors.core

import com.talnemex.mvp.interactors.SingleInteractor
import rx.Single

/** A single interactor given as a function. */
class SimpleSingleInteractor<T, Params>(private val action: (Params) -> Single<T>) : SingleInteractor<T, Params> {
    override fun interact(params: Params): Single<T> = action(params)
}
