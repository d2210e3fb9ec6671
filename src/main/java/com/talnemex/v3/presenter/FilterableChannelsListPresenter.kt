/*
 * Drives a channel list that reloads whenever the filter or the favorite channel ids change. A
 * child filter presenter reports new filters through applyFilter, and a task running while the
 * view is attached reports favorite ids. Both paths end in recreateListLoadingInteractors, which
 * gives the child list presenter a fresh GetOnAirChannelsInteractor with ChannelsParams built from
 * the latest filter and ids.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.FilterableList
import com.talnemex.v3.interactors.channels.GetOnAirChannelsInteractor
import com.talnemex.v3.interactors.favorites.ObserveFavoriteChannelIdsInteractor
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.params.ChannelsParams

class FilterableChannelsListPresenter(predefinedFilter: ContentFilters = ContentFilters()) : MvpPresenter<FilterableList.View>(), FilterableList.Presenter {

    private val listPresenter = bindChild(ItemsListPresenter()) { list }
    private val observeFavoriteIds = ObserveFavoriteChannelIdsInteractor()

    private var lastFilter: ContentFilters = predefinedFilter

    /**
     * This stays null until the first favorites emission, and while it is null no load starts, so
     * the list waits for favorites.
     */
    private var lastFavoriteIds: List<String>? = null

    init {
        bindChild(FilterPresenter(ContentType.CHANNELS, predefinedFilter) { applyFilter(it) }) { filter }
        applyFilter(predefinedFilter)
    }

    private fun applyFilter(filter: ContentFilters) {
        lastFilter = filter
        recreateListLoadingInteractors()
    }

    private fun recreateListLoadingInteractors() {
        lastFavoriteIds?.let {
            val params = ChannelsParams(lastFilter, it)
            listPresenter.loadItems(GetOnAirChannelsInteractor(), params)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(
                observeFavoriteIds.toTask {
                    // An id list equal to the last one is ignored, so repeated emissions do not
                    // reload the list.
                    if (lastFavoriteIds != it) {
                        lastFavoriteIds = it
                        recreateListLoadingInteractors()
                    }
                }
        )
    }
}
