/*
 * Loads one collection and turns it, with the current filter selection, into a view state made of
 * filter groups and items. The selection lives in a BehaviorSubject, so every filter action emits
 * again through switchMap and recomputes the state without a new request. Each state is cached and
 * rendered again on attach. onRetry repeats the whole load under the same task key.
 */
package com.talnemex.v3.presenter

import android.view.View
import com.talnemex.features.filters.dto.FilterOption
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.mvp.tasks.toObservableTask
import com.talnemex.v3.contract.CollectionDetailsContract
import com.talnemex.v3.contract.CollectionDetailsPresenter2
import com.talnemex.v3.contract.CollectionViewState
import com.talnemex.v3.interactors.collections.GetCollectionContentInteractor
import com.talnemex.v3.interactors.offline.KeepObservingWhenOfflineInteractor
import com.talnemex.v3.interactors.offline.ListUpdate
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject

/**
 * The content of one collection under its filter row. The whole collection is loaded once; picking
 * filters narrows what is shown to the items having one of the picked options of every group.
 * [title], when known beforehand, is shown until the collection's own name is loaded.
 */
class CollectionDetailsPresenter(
    private val collectionId: String?,
    private val title: String?
) : MvpPresenter<CollectionDetailsContract>(), CollectionDetailsPresenter2 {

    /**
     * Every load, the first and each retry, runs its task under this one key.
     */
    private val loadingKey = Any()

    /** The option ids picked, by filter group id. */
    private val selection = BehaviorSubject.create<Map<String, Set<String>>>(emptyMap())

    /**
     * The last state rendered, replayed to a view that attaches later; null until the first
     * emission.
     */
    private var state: CollectionViewState? = null

    init {
        // Shown before loading starts; the collection's own name replaces it once it arrives.
        title?.let { withView { setTitle(it) } }
        load()
    }

    private fun load() {
        val id = collectionId
        val content: Observable<Pair<CollectionViewState.Filters, CollectionViewState.Content>> = if (id == null) {
            // Nothing to load: an empty, loaded list.
            Observable.just(CollectionViewState.Filters(emptyList()) to CollectionViewState.Content(emptyList(), false))
        } else {
            // Emits an empty state marked loading first. A failure becomes an empty state that
            // isn't loading, so the error itself never reaches render.
            GetCollectionContentInteractor().interact(id).toObservable()
                // The title goes to the view: on the main thread, not on the request's.
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { collection -> collection.name?.let { name -> withView { setTitle(name) } } }
                .switchMap { collection -> selection.map { toState(collection, it) } }
                .onErrorReturn { CollectionViewState.Filters(emptyList()) to CollectionViewState.Content(emptyList(), false) }
                .startWith(CollectionViewState.Filters(emptyList()) to CollectionViewState.Content(emptyList(), true))
        }
        // Wrapped as an interactor so KeepObservingWhenOfflineInteractor can attach the offline
        // flag to each emission.
        val interactor = object : ObservableInteractor<Pair<CollectionViewState.Filters, CollectionViewState.Content>, NoParams> {
            override fun interact(params: NoParams) = content
        }
        runWhileAlive(KeepObservingWhenOfflineInteractor(interactor).interact(NoParams()).toObservableTask(key = loadingKey) { update ->
            val (filters, list) = update.state
            // The offline flag travels with the list only; the filters are rendered as they are.
            render(CollectionViewState(filters, ListUpdate(update.isOffline, list)))
        })
    }

    private fun toState(
        collection: GetCollectionContentInteractor.Content,
        selected: Map<String, Set<String>>
    ): Pair<CollectionViewState.Filters, CollectionViewState.Content> {
        // A group with an empty set counts as unpicked; for example, {genre: {}} filters nothing.
        val active = selected.filterValues { it.isNotEmpty() }
        // Filtering pairs each item with its vod by index, so whenever the two lists differ in
        // size it is skipped and every item is shown.
        val items = if (active.isEmpty() || collection.vods.size != collection.items.size) {
            collection.items
        } else {
            // An item stays only when matches accepts its vod for every active group; for example,
            // genre {a} with year {b} needs a match in both.
            collection.items.filterIndexed { i, _ ->
                active.all { (group, ids) -> GetCollectionContentInteractor.matches(collection.vods[i], group, ids) }
            }
        }
        // The quick filter row puts its clean chip before these, enabled while some filter is on.
        val groups = collection.filters.map { it.copy(selectedIds = selected[it.id].orEmpty()) }
        // Always marked not loading, since the collection has arrived by this point.
        return CollectionViewState.Filters(groups) to CollectionViewState.Content(items, false)
    }

    private fun render(state: CollectionViewState) {
        // Stored even while no view is attached, so onViewAttached can replay it.
        this.state = state
        viewContract?.renderState(state)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        state?.let { viewContract?.renderState(it) }
    }

    override fun onRetry() {
        load()
    }

    override fun onFilterSelected(filter: CollectionFilter, transitedViews: List<View>) {
        // No selection yet is treated as an empty map.
        val selected = selection.value ?: emptyMap()
        // A quick filter toggles: its own id is its only option, set when the group is unpicked
        // and cleared when it is picked.
        when (filter) {
            is CollectionFilter.OptionsGroup -> viewContract?.openFilterDialog(filter, transitedViews)
            is CollectionFilter.Quick ->
                selection.onNext(selected + (filter.id to if (selected[filter.id].isNullOrEmpty()) setOf(filter.id) else emptySet()))
            // Clean drops every group, so toState shows all items again.
            CollectionFilter.Clean -> selection.onNext(emptyMap())
        }
    }

    /**
     * Replaces that group's option set; an empty set unpicks the group but keeps its key in the
     * map.
     */
    override fun applyFilter(filter: CollectionFilter.OptionsGroup, selected: Set<FilterOption>) {
        selection.onNext((selection.value ?: emptyMap()) + (filter.id to selected.map { it.id }.toSet()))
    }
}
