/*
 * Turns a channel id into an observable of load states, taking channel details from
 * ChannelsDetailsCache when present and otherwise fetching them through the same cache.
 */
package com.talnemex.v3.interactors

import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.items.ChannelDetailsItem
import rx.Observable

class LoadOrGetChannelDetailsInteractor : ObservableInteractor<LoadOrGetChannelDetailsInteractor.Result<ChannelDetailsItem>, String> {

    sealed class Result<T> {
        class Loading<T> : Result<T>()
        class Loaded<T>(val data: T) : Result<T>()
    }

    /**
     * startWith binds only to the right side of the elvis, so a cache hit emits a single Loaded
     * with no Loading, while a miss emits Loading first and then Loaded with the fetched details.
     */
    override fun interact(params: String): Observable<Result<ChannelDetailsItem>> =
            // try get value from cache
            ChannelsDetailsCache.getIfCached(params)?.map<Result<ChannelDetailsItem>> { Result.Loaded(it) }?.toObservable()
                    // do actual load if value is not cached
                    ?: ChannelsDetailsCache.get(params).map<Result<ChannelDetailsItem>> { Result.Loaded(it) }.toObservable()
                            //mark interactor as LOADING
                            .startWith(Result.Loading())

}
