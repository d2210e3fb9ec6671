package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.Filter
import com.talnemex.v3.interactors.filters.GetFilterOptionsInteractor
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.FilterOptions

/**
 * The filters of one content type's list: loads the options offered, keeps the chosen filters and
 * tells [onFiltersChanged] each time the user picks other ones.
 */
class FilterPresenter(
    contentType: ContentType,
    predefinedFilter: ContentFilters = ContentFilters(),
    private val onFiltersChanged: (ContentFilters) -> Unit
) : MvpPresenter<Filter.View>(), Filter.Presenter {
    private val getFilterOptions = GetFilterOptionsInteractor(contentType)

    /** The filters chosen now. */
    var lastFilters: ContentFilters = predefinedFilter
        private set

    /** Null until the options are loaded. */
    private var options: FilterOptions? = null

    override fun onViewAttached() {
        super.onViewAttached()
        // Options that failed to load (e.g. while offline) are asked for again on the next attach.
        if (options == null) {
            runWhileViewAttached(getFilterOptions.toTask {
                options = it
                showState()
            })
        } else {
            showState()
        }
    }

    override fun onFiltersSelected(filters: ContentFilters) {
        if (filters == lastFilters) return
        lastFilters = filters
        onFiltersChanged(filters)
        showState()
    }

    private fun showState() {
        options?.let { view?.showState(Filter.State(it, lastFilters)) }
    }
}
