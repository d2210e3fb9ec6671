/*
 * Builds a growing list from chunks: subscribing loads the first chunk, and each scroll near the
 * end queues one more load, run one after another by concatMap. loaded keeps every item so far
 * plus the next params, so a later subscription replays them without fetching again. Loads stop
 * once a chunk has no next params.
 */
package com.talnemex.incremental.list.interactors

import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.ItemsListState
import com.talnemex.incremental.list.interfaces.CanHandleScrollNearToEnd
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import rx.Observable
import rx.subjects.PublishSubject

/**
 * Loads the first chunk on subscription and the next one each time the list is scrolled near its end,
 * emitting all items loaded so far.
 */
class ObserveItemsListStateInteractor<TParams, TItem>(
    private val getChunkInteractor: GetChunkInteractor<TParams, TItem>,
    firstChunkParams: TParams
) : ObservableInteractor<ItemsListState<TItem>, NoParams>, CanHandleScrollNearToEnd {

    /**
     * Starts empty with the first params, so the first loadNext fetches chunk one.
     */
    private var loaded = ItemsChunk<TParams, TItem>(emptyList(), firstChunkParams)
    private var started = false
    private var loading = false
    private val loadRequests = PublishSubject.create<Unit>()

    override fun handleScrollNearToEnd() {
        // A request made while a chunk loads is dropped, so repeated scroll events do not queue
        // several loads.
        if (!loading) loadRequests.onNext(Unit)
    }

    /**
     * Emits the current items marked as loading, then all items once the chunk arrives; with no
     * next params it emits nothing.
     */
    private fun loadNext(): Observable<ItemsListState<TItem>> {
        val chunk = loaded
        val next = chunk.nextChunkParams ?: return Observable.empty()
        return getChunkInteractor.interact(next).toObservable()
            .doOnSubscribe { loading = true }
            .doOnTerminate { loading = false }
            .doOnUnsubscribe { loading = false }
            .map { ItemsChunk.combine(chunk, it).also { loaded = it; started = true } }
            .map { ItemsListState(it.items, false) }
            .startWith(ItemsListState(chunk.items, true))
    }

    override fun interact(params: NoParams): Observable<ItemsListState<TItem>> =
        Observable.defer { if (started) Observable.just(ItemsListState(loaded.items, false)) else loadNext() }
            .concatWith(loadRequests.onBackpressureDrop().concatMap { loadNext() })
}
