/*
 * Opens series details for either a series id or an episode id from the intent, and hands the view
 * its root layout and the session's authorization state.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.presenter.SeriesDetailsPresenter
import com.talnemex.androidtv.mvp.view.SeriesDetailsView
import com.talnemex.androidtv.widget.ExtendedConstraintLayout
import com.talnemex.api.ApiHolder
import com.talnemex.leanback.R
import com.talnemex.v3.contract.SeriesDetailsArgs
import com.talnemex.v3.navigation.RouterImpl

class SeriesDetailsActivity : MvpActivity<SeriesDetailsPresenter, SeriesDetailsView>() {

    /**
     * Both getters re-read the intent on each access rather than caching.
     */
    private val seriesIdentity: SeriesDetailsArgs.Series?
        get() = intent.getStringExtra("id")?.let { SeriesDetailsArgs.Series(it) }

    private val episodeIdentity: SeriesDetailsArgs.Episode?
        get() = intent.getStringExtra("episode_id")?.let { SeriesDetailsArgs.Episode(it) }

    override fun createPresenter(): SeriesDetailsPresenter {
        // The series id wins when both are present; with neither, the !! throws, so one of the two
        // is required.
        val presenterIdentity = seriesIdentity ?: episodeIdentity!!
        return SeriesDetailsPresenter(presenterIdentity)
    }

    override fun createView(): SeriesDetailsView {
        setContentView(R.layout.activity_series_details)

        // Authorization is read once, when the view is built.
        return SeriesDetailsView(
            this,
            findViewById<ExtendedConstraintLayout>(R.id.root),
            RouterImpl(this),
            this,
            ApiHolder.SessionState.isAuthorized
        )
    }
}
