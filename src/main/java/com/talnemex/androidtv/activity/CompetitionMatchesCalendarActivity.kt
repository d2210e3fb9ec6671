/*
 * Shows a competition's matches calendar. The presenter is built from the "id" intent extra and
 * the view from the shared items-list layout plus a router.
 */
package com.talnemex.androidtv.activity

import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.presenter.CompetitionMatchesCalendarPresenter
import com.talnemex.androidtv.mvp.view.CompetitionMatchesCalendarView
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.leanback.R
import com.talnemex.v3.navigation.RouterImpl

class CompetitionMatchesCalendarActivity :
    MvpActivity<CompetitionMatchesCalendarPresenter, CompetitionMatchesCalendarView>() {

    /**
     * The "id" extra is required: if it is missing, creating the presenter throws
     * NullPointerException.
     */
    override fun createPresenter() = CompetitionMatchesCalendarPresenter(
        intent.getStringExtra("id")!!
    )

    override fun createView(): CompetitionMatchesCalendarView {
        // The layout must be set before the findViewById calls below can find these views.
        setContentView(R.layout.activity_items_list)
        return CompetitionMatchesCalendarView(
            findViewById<TextView>(R.id.offlineLabel),
            findViewById<ProgressBar>(R.id.loadingIndicator),
            findViewById<ExtendedRecyclerView>(R.id.list),
            RouterImpl(this)
        )
    }
}
