/*
 * Lists paged search results for events. The query comes from the launch intent, and the base list
 * activity drives the presenter.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.activity.base.BaseItemsListActivity
import com.talnemex.leanback.R
import com.talnemex.v3.interactors.search.GetEventsSearchResultInteractor
import com.talnemex.v3.items.params.PaginatedSearchParams
import com.talnemex.v3.presenter.ItemsListPresenter

class EventsSearchResultActivity : BaseItemsListActivity() {
    /**
     * Read lazily on first use, which comes from either the screen title or the presenter setup.
     */
    private val query by lazy { intent.getStringExtra("query") }

    override val screenTitle: String get() = getString(R.string.search_result_for, query)

    override fun ItemsListPresenter.initPresenter() {
        loadItems(
                interactor = GetEventsSearchResultInteractor(),
                params = PaginatedSearchParams(
                        query = query
                )
        )
    }
}
