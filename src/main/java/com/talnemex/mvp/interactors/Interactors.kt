package com.talnemex.mvp.interactors

import rx.Completable
import rx.Observable
import rx.Single

/** Gives one result for the params. */
interface SingleInteractor<T, in Params> {
    fun interact(params: Params): Single<T>
}

/** Gives a stream of results for the params. */
interface ObservableInteractor<T, in Params> {
    fun interact(params: Params): Observable<T>
}

/** Does the work for the params and completes. */
interface CompletableInteractor<in Params> {
    fun interact(params: Params): Completable
}

/** Sends a password (or a code) and completes. */
interface PasswordInteractor<in Params> : CompletableInteractor<Params> {
    fun request(params: Params): Completable

    override fun interact(params: Params): Completable = request(params)
}

/** Params of an interactor that takes none. */
open class NoParams

/** Params of an interactor that takes none. */
class EmptyParams : NoParams()

/** Params of an interactor whose result is delivered asynchronously and takes no input. */
class AsyncResult : NoParams()
