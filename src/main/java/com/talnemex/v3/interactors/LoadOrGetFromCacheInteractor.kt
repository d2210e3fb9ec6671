/*
 * Gives the same cache-first flow for any LastLoadedItemCache and parameter type, so each use case
 * can supply its own cache instead of a fixed one.
 */
package com.talnemex.v3.interactors

import com.talnemex.cache.LastLoadedItemCache
import com.talnemex.mvp.interactors.ObservableInteractor
import rx.Observable

class LoadOrGetFromCacheInteractor<TItem, in TParams>(cache: LastLoadedItemCache<TItem, TParams>) : ObservableInteractor<LoadOrGetFromCacheInteractor.Result<TItem>, TParams> {
    sealed class Result<T> {
        class Loading<T> : Result<T>()
        class Loaded<T>(val data: T) : Result<T>()
    }

    private val cache: LastLoadedItemCache<TItem, TParams> = cache

    /**
     * The cache lookup runs when interact is called, not on subscribe; a hit yields one Loaded
     * only, while a miss yields Loading followed by Loaded from cache.get.
     */
    override fun interact(params: TParams): Observable<Result<TItem>> =
            // try get value from cache
            cache.getIfCached(params)?.map<Result<TItem>> { Result.Loaded(it) }?.toObservable()
                    // do actual load if value is not cached
                    ?: cache.get(params).map<Result<TItem>> { Result.Loaded(it) }.toObservable()
                            //mark interactor as LOADING
                            .startWith(Result.Loading())

}
