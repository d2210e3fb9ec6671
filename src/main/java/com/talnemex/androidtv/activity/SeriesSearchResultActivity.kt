package com.talnemex.androidtv.activity

import android.content.Intent
import com.talnemex.androidtv.activity.base.BaseItemsListActivity
import com.talnemex.leanback.R
import com.talnemex.v3.interactors.search.GetSeriesSearchResultInteractor
import com.talnemex.v3.items.params.PaginatedSearchParams
import com.talnemex.v3.presenter.ItemsListPresenter

class SeriesSearchResultActivity : BaseItemsListActivity() {

    private val query: String? by lazy { intent.getStringExtra("query") }
    private val startDate: Long? by lazy { intent.getLongExtraFrom("season_min") }
    private val endDate: Long? by lazy { intent.getLongExtraFrom("season_max") }

    override val screenTitle: String
        get() = getString(R.string.search_result_for, query)

    /**
     * An absent key gives null, so "no date" is kept apart from any stored value. The router puts
     * the bounds as Serializable, a null bound included, so they are read back the same way.
     */
    private fun Intent.getLongExtraFrom(key: String) = if (hasExtra(key)) getSerializableExtra(key) as Long? else null

    override fun ItemsListPresenter.initPresenter() {
        loadItems(
            GetSeriesSearchResultInteractor(),
            PaginatedSearchParams(query.orEmpty(), startDate, endDate)
        )
    }
}
