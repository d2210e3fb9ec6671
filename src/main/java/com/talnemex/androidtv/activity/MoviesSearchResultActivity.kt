/*
 * Lists movie search results for the query extra, with a title built from the search_result_for
 * string and the query.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.activity.base.BaseItemsListActivity
import com.talnemex.leanback.R
import com.talnemex.v3.interactors.search.GetMoviesSearchResultInteractor
import com.talnemex.v3.items.params.PaginatedSearchParams
import com.talnemex.v3.presenter.ItemsListPresenter

class MoviesSearchResultActivity : BaseItemsListActivity() {
    /**
     * The query is read from the intent once, on first use, and both the title and the search use
     * it.
     */
    private val query: String by lazy { intent.getStringExtra("query") }

    override val screenTitle: String get() = getString(R.string.search_result_for, query)

    override fun ItemsListPresenter.initPresenter() {
        loadItems(GetMoviesSearchResultInteractor(), PaginatedSearchParams(query))
    }
}
