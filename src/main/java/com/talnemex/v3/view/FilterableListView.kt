/*
 * Pairs a filter view and an items list view on one screen, each built from its own part of the
 * layout. The presenter reaches them through the two getters.
 */
package com.talnemex.v3.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.FilterableList
import com.talnemex.v3.navigation.Router

/** The phone's filterable content list: its filters ([FilterView]) and its items ([ItemsListView]). */
class FilterableListView(
    filterContainer: View?,
    list: RecyclerView,
    offlineLabel: View?,
    loadingIndicator: View?,
    emptyLabel: View?,
    router: Router
) : MvpView<Any>(), FilterableList.View {
    /**
     * Renaming the JVM getter keeps it from clashing with the getFilterView override below.
     */
    @get:JvmName("filterView")
    val filterView = FilterView(filterContainer)
    private val itemsView = ItemsListView(list, loadingIndicator, offlineLabel, router, emptyLabel)

    override fun getFilterView() = filterView

    override fun getItemsView() = itemsView
}
