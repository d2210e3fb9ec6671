package com.talnemex.v3.contract

import android.view.View
import com.talnemex.features.filters.dto.FilterOption
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.v3.interactors.offline.ListUpdate

/** The collection details screen: the collection's content under a row of filters. */
interface CollectionDetailsContract {
    fun renderState(state: CollectionViewState)

    fun setTitle(title: String)

    /** Lets the user pick options of the group; the choice comes back to [CollectionDetailsPresenter2.applyFilter]. */
    fun openFilterDialog(filter: CollectionFilter.OptionsGroup, transitedViews: List<View>)
}

/** What the collection details view asks of its presenter. */
interface CollectionDetailsPresenter2 {
    fun onRetry()

    /** A chip of the filter row was clicked, with the views that take part in the transition. */
    fun onFilterSelected(filter: CollectionFilter, transitedViews: List<View>)

    /** The options picked for a group in the filter dialog. */
    fun applyFilter(filter: CollectionFilter.OptionsGroup, selected: Set<FilterOption>)
}

/** The filter row and the (filtered) content of a collection, with the offline flag. */
data class CollectionViewState(
    val filters: Filters,
    val content: ListUpdate<Content>
) {
    data class Filters(val items: List<CollectionFilter>)

    /** The content items; [isLoading] while they are being loaded. */
    data class Content(val list: List<Any>, val isLoading: Boolean)
}
