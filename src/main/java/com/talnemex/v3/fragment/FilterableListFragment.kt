/*
 * Shared setup for filterable content lists. It fixes the layout and builds a FilterableListView
 * from the filter container, grid, offline label, loading indicator, empty-list label and a
 * router. It also tells the base class where to find the filter view and the latest filters, so
 * subclasses only supply the presenter.
 */
package com.talnemex.v3.fragment

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.talnemex.smartphone.R
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.FilterableListPresenter
import com.talnemex.v3.view.FilterView
import com.talnemex.v3.view.FilterableListView
import com.talnemex.widgets.AppCompatProgressBar

abstract class FilterableListFragment : FilterableListFragmentBase<FilterableListPresenter, FilterableListView>() {

    override fun getLayoutRes() = R.layout.fragment_filterable_list_page

    override fun createMvpView(view: View, activity: FragmentActivity): FilterableListView = with(view) {
        FilterableListView(
                findViewById<View>(R.id.filterContainer),
                findViewById<RecyclerView>(R.id.grid),
                findViewById<TextView>(R.id.offlineLabel),
                findViewById<AppCompatProgressBar>(R.id.loadingIndicator),
                findViewById<TextView>(R.id.emptyStubLabel),
                RouterImpl(activity)
        )
    }

    override fun findFiltersView(view: FilterableListView): FilterView = view.filterView

    /**
     * The base class reads this on pause to save the filters, so they come from the presenter's
     * filter presenter, not from the view.
     */
    override fun getLastFilters(presenter: FilterableListPresenter): ContentFilters = presenter.filterPresenter.lastFilters
}
