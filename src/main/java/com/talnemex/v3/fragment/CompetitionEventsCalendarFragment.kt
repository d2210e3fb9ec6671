/*
 * Shows a competition's events calendar with a back button. The presenter gets a competition id
 * and an optional CompetitionCalendarInfo from the arguments. The view gets the toolbar, pager,
 * tabs, offline label, loading indicator and this fragment's child fragment manager in place of a
 * router.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import android.view.View
import com.talnemex.smartphone.R
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.presenter.CompetitionEventsCalendarPresenter
import com.talnemex.v3.view.CompetitionEventsCalendarView

class CompetitionEventsCalendarFragment : PageMvpFragment<CompetitionEventsCalendarPresenter, CompetitionEventsCalendarView>() {
    private val layoutRes = R.layout.fragment_competition_pager
    override fun getLayoutRes() = layoutRes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isBackButtonVisible = true
    }

    override fun createMvpPresenter(): CompetitionEventsCalendarPresenter {
        val calendarInfo = arguments?.getSerializable("item") as? CompetitionCalendarInfo
        // The id comes from the serializable info when present, else from the "id" string
        // argument; with neither, the !! below throws, while the info itself may still be passed
        // on as null.
        val competitionId = calendarInfo?.competitionId ?: arguments?.getString("id")
        return CompetitionEventsCalendarPresenter(competitionId!!, calendarInfo)
    }

    override fun createMvpView(view: View, activity: FragmentActivity) = CompetitionEventsCalendarView(
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.pager),
            view.findViewById(R.id.tabLayout),
            view.findViewById(R.id.offlineLabel),
            view.findViewById(R.id.loadingIndicator),
            childFragmentManager
    )
}
