package com.talnemex.v3.fragment

import com.talnemex.v3.interactors.series.GetSeriesInteractor
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.presenter.FilterableListPresenter

class SeriesPageFragment : FilterableListFragment() {

    override fun createMvpPresenter(predefinedFilters: ContentFilters): FilterableListPresenter {
        // Series list page: the presenter starts from the filters restored by the base class and
        // loads items with GetSeriesInteractor as ContentType.SERIES.
        return FilterableListPresenter(predefinedFilters, GetSeriesInteractor(), ContentType.SERIES)
    }
}
