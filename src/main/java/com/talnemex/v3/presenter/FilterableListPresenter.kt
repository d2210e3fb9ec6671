package com.talnemex.v3.presenter

import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.contract.FilterableList
import com.talnemex.v3.contract.FilterableView
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.params.VodParams
import rx.Single

/**
 * A page of movies or series narrowed by filters: each filter change loads the list again from
 * its first page, a page at a time from [itemsInteractor].
 */
class FilterableListPresenter(
    predefinedFilter: ContentFilters,
    private val itemsInteractor: SingleInteractor<out List<Any>, VodParams>,
    contentType: ContentType
) : MvpPresenter<FilterableView>(), FilterableList.Presenter {

    private val listPresenter = bindChild(ItemsListPresenter()) { getItemsView() }

    val filterPresenter = bindChild(FilterPresenter(contentType, predefinedFilter) { applyFilter(it) }) { getFilterView() }

    init {
        applyFilter(predefinedFilter)
    }

    private fun applyFilter(filter: ContentFilters) {
        listPresenter.loadItems(VodChunks(itemsInteractor), VodParams(filters = filter))
    }

    /** Pages of a VOD list; a page shorter than asked for is the last one. */
    private class VodChunks(
        private val interactor: SingleInteractor<out List<Any>, VodParams>
    ) : GetChunkInteractor<VodParams, Any> {
        override fun interact(params: VodParams): Single<ItemsChunk<VodParams, Any>> =
            interactor.interact(params).map { items ->
                val next = if (items.size >= params.limit) params.copy(offset = params.offset + items.size) else null
                ItemsChunk<VodParams, Any>(items, next)
            }
    }
}
