package com.talnemex.v3.viewmodel

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnemex.api.Api
import com.talnemex.app.Page
import com.talnemex.features.filters.dto.FilterOption
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.mvvm.fields.EventField
import com.talnemex.mvvm.fragment.MvvmFragment
import com.talnemex.pagemanager.PageNavigator
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.interactors.collections.GetCollectionContentInteractor
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.ShortBannerItem
import com.talnemex.v3.items.ShortCollectionItem
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject

/**
 * A collection shown as a page of its own: the page's banners, the collection's filter row and its
 * content, narrowed to the items having one of the picked options of every filter group. The
 * collection comes from the arguments: a [PageItem.SingleCollection] under "item", or its id
 * under "id".
 */
class SingleCollectionViewModel : ViewModel(), MvvmFragment.ArgumentsReceiver {

    data class State(
        val banners: List<ShortBannerItem>?,
        val filters: List<CollectionFilter>?,
        val items: List<Any>,
        val offlineStatus: Boolean,
        /** Whether the content is still being loaded. */
        val pagingState: Boolean
    )

    /** The collection shown, and the page it is shown on when opened as a page. */
    class CollectionInfo(private val collection: ShortCollectionItem, val pageId: String?) {
        fun collection() = collection
    }

    private val itemsState = MutableLiveData<State>()
    private val filterEditRequests = EventField<Pair<CollectionFilter.OptionsGroup, View?>>()

    /** The option ids picked, by filter group id. */
    private val selection = BehaviorSubject.create<Map<String, Set<String>>>(emptyMap())

    private var info = CollectionInfo(ShortCollectionItem(null, null), null)
    private var subscription: Subscription? = null

    fun itemsState(): LiveData<State> = itemsState

    fun filterEditRequests() = filterEditRequests

    fun collectionInfo() = info

    fun isOfflineMode() = OfflineModeManager.isOffline()

    override fun onArguments(arguments: Bundle?) {
        if (subscription != null) return
        val page = arguments?.getSerializable("item") as? PageItem.SingleCollection
        val id = page?.collectionId ?: arguments?.getString("id")
        info = CollectionInfo(ShortCollectionItem(id, page?.info?.name ?: arguments?.getString("title")), page?.info?.id)
        load()
    }

    private fun load() {
        val id = info.collection().id
        if (id == null) {
            itemsState.value = State(null, null, emptyList(), isOfflineMode(), false)
            return
        }
        val banners = info.pageId?.let { pageId ->
            Api().getAllBanners(pageId).map { list -> list.map { ShortBannerItem.fromDto(it) } }
                .onErrorReturn { emptyList() }.toObservable()
        } ?: Observable.just(emptyList())
        val content = GetCollectionContentInteractor().interact(id).toObservable()
            .map<GetCollectionContentInteractor.Content?> { it }
            .onErrorReturn { null }
        subscription = Observable.combineLatest(banners, content, selection, OfflineModeManager.observeOffline()) { bannerItems, collection, selected, offline ->
            if (collection == null) State(bannerItems, null, emptyList(), offline, false) else toState(bannerItems, collection, selected, offline)
        }
            .startWith(State(null, null, emptyList(), isOfflineMode(), true))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ itemsState.value = it }, { })
    }

    private fun toState(
        banners: List<ShortBannerItem>,
        collection: GetCollectionContentInteractor.Content,
        selected: Map<String, Set<String>>,
        offline: Boolean
    ): State {
        val active = selected.filterValues { it.isNotEmpty() }
        val items = if (active.isEmpty() || collection.vods.size != collection.items.size) {
            collection.items
        } else {
            collection.items.filterIndexed { i, _ ->
                active.all { (group, ids) -> GetCollectionContentInteractor.matches(collection.vods[i], group, ids) }
            }
        }
        val groups = collection.filters.map { it.copy(selectedIds = selected[it.id].orEmpty()) }
        // The clean chip shows only while some filter is on.
        val filters = if (active.isEmpty()) groups else groups + CollectionFilter.Clean
        return State(banners, filters, items, offline, false)
    }

    /** The whole collection is loaded at once, so there is never more to load. */
    fun loadMore() {}

    /** Plays the content the list did not open itself. */
    fun onContentClick(content: ContentIdentity) {
        PageNavigator.showPage(Page.MAIN_PLAYER, Bundle().apply { putSerializable("item", content) })
    }

    /** A group opens the filter editor from the clicked chip; the others switch filters at once. */
    fun onFilterClick(filter: CollectionFilter, views: List<View>) {
        val selected = selection.value ?: emptyMap()
        when (filter) {
            is CollectionFilter.OptionsGroup -> filterEditRequests.send(filter to views.firstOrNull())
            is CollectionFilter.Quick ->
                selection.onNext(selected + (filter.id to if (selected[filter.id].isNullOrEmpty()) setOf(filter.id) else emptySet()))
            CollectionFilter.Clean -> selection.onNext(emptyMap())
        }
    }

    /** The options picked for a group in the filter editor. */
    fun applyFilter(filter: CollectionFilter.OptionsGroup, options: Set<FilterOption>) {
        selection.onNext((selection.value ?: emptyMap()) + (filter.id to options.map { it.id }.toSet()))
    }

    override fun onCleared() {
        subscription?.unsubscribe()
        super.onCleared()
    }
}
