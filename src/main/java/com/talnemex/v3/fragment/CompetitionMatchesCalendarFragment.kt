/*
 * Matches calendar for one competition: onCreate turns on the back button and sets a localized
 * title, and the presenter is built from the "id" string argument while the view wraps the pager,
 * tabs, offline label, loading indicator and an activity-bound router.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import android.view.View
import com.talnemex.smartphone.R
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.androidtv.mvp.presenter.CompetitionMatchesCalendarPresenter
import com.talnemex.v3.view.CompetitionMatchesCalendarView

class CompetitionMatchesCalendarFragment : PageMvpFragment<CompetitionMatchesCalendarPresenter, CompetitionMatchesCalendarView>() {
    private val layoutRes = R.layout.fragment_competition_pager
    override fun getLayoutRes() = layoutRes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isBackButtonVisible = true
        // getString needs an attached context, which a fragment already has by the time onCreate
        // runs.
        title = getString(R.string.matches_calendar)
    }

    override fun createMvpPresenter(): CompetitionMatchesCalendarPresenter {
        val competitionId = arguments?.getString("id")
        // Without an "id" argument this !! throws, so the fragment must be created with one.
        return CompetitionMatchesCalendarPresenter(competitionId!!)
    }

    override fun createMvpView(view: View, activity: FragmentActivity) =
            CompetitionMatchesCalendarView(
                    view.findViewById(R.id.pager),
                    view.findViewById(R.id.tabLayout),
                    view.findViewById(R.id.offlineLabel),
                    view.findViewById(R.id.loadingIndicator),
                    RouterImpl(activity)
            )
}
