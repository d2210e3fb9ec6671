package com.talnemex.v3.presenter

import app.shared.lists.core.loading.PagedItemsListLoadingInteractor
import com.talnemex.difflist.DiffListData
import com.talnemex.incremental.list.interactors.ObserveItemsListStateInteractor
import com.talnemex.incremental.list.interfaces.CanHandleScrollNearToEnd
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.mvp.tasks.toObservableTask
import com.talnemex.v3.contract.ContentListener
import com.talnemex.v3.contract.ItemsView
import com.talnemex.v3.interactors.offline.KeepObservingWhenOfflineInteractor
import com.talnemex.v3.interactors.offline.ListUpdate
import com.talnemex.v3.items.ContentIdentity
import rx.Observable

/**
 * A paged list of content: loads its first chunk as soon as it is given an interactor, the next
 * one each time its view reaches the end.
 * The latest state, with the offline flag, is rendered on every attached view.
 */
open class ItemsListPresenter : MvpPresenter<ItemsView>(), ContentListener {
    private var state: ListUpdate<DiffListData<*>>? = null
    private var scrollHandler: CanHandleScrollNearToEnd? = null
    private var itemsInteractor: ObservableInteractor<out DiffListData<*>, NoParams>? = null
    private val loadingKey = Any()
    private var shownParams: Any? = null

    /** Told about clicks on items the list does not open itself. */
    var onItemClickListener: ((ContentIdentity) -> Unit)? = null

    fun currentState(): ListUpdate<DiffListData<*>>? = state

    /** Shows the items the interactor loads, a chunk at a time, from [params] on. */
    fun <TParams : Any, TItem : Any> loadItems(interactor: GetChunkInteractor<TParams, TItem>, params: TParams) {
        // A paged list asked for again (its page restored) stays as it is shown, with the chunks loaded before its first.
        if (params == shownParams && itemsInteractor is PagedItemsListLoadingInteractor<*, *>) return
        shownParams = params
        showItems(getItemsListLoadingInteractor(interactor, params))
    }

    /** Shows the items the interactor emits, replacing any list shown before. */
    protected fun showItems(interactor: ObservableInteractor<out DiffListData<*>, NoParams>) {
        itemsInteractor = interactor
        scrollHandler = interactor as? CanHandleScrollNearToEnd
        state = null
        // Submitted under one key, so a new list replaces the one loading before.
        runWhileAlive(KeepObservingWhenOfflineInteractor(interactor).interact(NoParams()).toObservableTask(key = loadingKey) { update ->
            onStateChanged(ListUpdate(update.isOffline, update.state))
        })
    }

    /** Loads the list again from its first chunk. */
    fun refresh() {
        itemsInteractor?.let { showItems(it) }
    }

    /**
     * The paged loading of the list; while a chunk loads the list counts as having more. Subclasses
     * may load differently.
     */
    protected open fun <TParams : Any, TItem : Any> getItemsListLoadingInteractor(
        interactor: GetChunkInteractor<TParams, TItem>,
        firstChunkParams: TParams
    ): ObservableInteractor<DiffListData<TItem>, NoParams> {
        val stateInteractor = ObserveItemsListStateInteractor(interactor, firstChunkParams)
        return object : ObservableInteractor<DiffListData<TItem>, NoParams>, CanHandleScrollNearToEnd by stateInteractor {
            override fun interact(params: NoParams): Observable<DiffListData<TItem>> =
                stateInteractor.interact(params).map { DiffListData(it.items, hasMore = it.isLoading) }
        }
    }

    protected open fun onStateChanged(state: ListUpdate<DiffListData<*>>) {
        this.state = state
        view?.renderState(state)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        state?.let { view?.renderState(it) }
    }

    override fun loadMore() {
        scrollHandler?.handleScrollNearToEnd()
    }

    override fun onItemClick(content: ContentIdentity) {
        onItemClickListener?.invoke(content)
    }

    /** The item of the list marked as the current one, null when none is. */
    protected var selectedItem: ContentIdentity? = null
        private set

    /** Marks the item as the current one of the list. */
    open fun selectItem(content: ContentIdentity) {
        selectedItem = content
    }

    /** Clears the current item mark. */
    open fun resetSelection() {
        selectedItem = null
    }

    /** The shown item with this id, null when the list holds none. */
    fun findItem(id: String): Any? = state?.data?.items?.firstOrNull { (it as? com.talnemex.difflist.WithId)?.id == id }
}
