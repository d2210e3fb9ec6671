package com.talnemex.incremental.list.interactors

import com.talnemex.difflist.DiffListData
import com.talnemex.incremental.list.interfaces.CanHandleScrollNearToEnd
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * A paged list, loaded a chunk at a time like [ObserveItemsListStateInteractor], that [reload] loads
 * again from its first chunk (after an item of it was removed, say). While a chunk loads the list
 * counts as having more.
 */
class ReloadableItemsListLoadingInteractor<TParams : Any, TItem : Any>(
    private val interactor: GetChunkInteractor<TParams, TItem>,
    private val firstChunkParams: TParams
) : ObservableInteractor<DiffListData<TItem>, NoParams>, CanHandleScrollNearToEnd {

    private val reloads = BehaviorSubject.create(Unit)

    @Volatile
    private var current: ObserveItemsListStateInteractor<TParams, TItem>? = null

    /** Drops the chunks loaded so far and loads the list again from its first chunk. */
    fun reload() = reloads.onNext(Unit)

    override fun handleScrollNearToEnd() {
        current?.handleScrollNearToEnd()
    }

    override fun interact(params: NoParams): Observable<DiffListData<TItem>> =
        reloads.onBackpressureLatest().switchMap {
            val state = ObserveItemsListStateInteractor(interactor, firstChunkParams).also { current = it }
            state.interact(params).map { DiffListData(it.items, hasMore = it.isLoading) }
        }
}
