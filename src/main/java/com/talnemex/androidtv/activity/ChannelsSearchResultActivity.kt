/*
 * Shows paginated channel search results for the "query" intent extra, using it both in the screen
 * title and as the search parameter passed to the presenter's interactor.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.activity.base.BaseItemsListActivity
import com.talnemex.leanback.R
import com.talnemex.v3.interactors.search.GetChannelsSearchResultInteractor
import com.talnemex.v3.items.params.PaginatedSearchParams
import com.talnemex.v3.presenter.ItemsListPresenter

class ChannelsSearchResultActivity : BaseItemsListActivity() {
    private val queryLazy = lazy { intent.getStringExtra("query") }
    override val screenTitle: String
        get() = getString(R.string.search_result_for, query)

    override fun ItemsListPresenter.initPresenter() {
        loadItems(GetChannelsSearchResultInteractor(), PaginatedSearchParams(query))
    }

    /**
     * Delegates to queryLazy, so the extra is read once, on first use.
     */
    private val query by queryLazy
}
