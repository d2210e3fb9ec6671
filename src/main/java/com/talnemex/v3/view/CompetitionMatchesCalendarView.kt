/*
 * Renders a competition's match calendar as view pager pages under tabs. Each loaded day becomes a
 * page titled by its date, listing that day's match cards. Offline and loading states show their
 * labels and hide the pager and tabs. Each render builds a fresh adapter, so the selected page is
 * set again on every call.
 */
package com.talnemex.v3.view

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.talnemex.androidtv.holders.MatchCardViewHolder
import com.talnemex.androidtv.mvp.contracts.CalendarContract
import com.talnemex.androidtv.utils.navigation.RouterActionHandler
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.utils.UiDateHelper
import com.talnemex.v3.items.CardItem2
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.Day
import com.talnemex.v3.navigation.Router

/** A competition's matches, a tab a day (today's shown first when it has any), on the TV's match cards; a card opens its match. */
class CompetitionMatchesCalendarView(
    private val pager: ViewPager,
    private val tabLayout: TabLayout,
    private val offlineLabel: View,
    private val loadingIndicator: View,
    private val router: Router
) : MvpView<Any>(), CalendarContract {
    override fun renderCalendar(state: ContentState<List<Pair<Day, List<CardItem2>>>>) {
        offlineLabel.setVisible(state is ContentState.Offline)
        loadingIndicator.setVisible(state is ContentState.Loading)
        val days = (state as? ContentState.Loaded)?.data
        pager.setVisible(days != null)
        tabLayout.setVisible(days != null)
        if (days == null) return
        // Every page gets its own card adapter from the factory, and each card opens its match
        // through the router.
        pager.adapter = ListPagesAdapter(days.map { (day, cards) -> title(day) to cards }) {
            DiffAdapter.create {
                register<CardItem2>(R.layout.item_match_card) { MatchCardViewHolder(it, RouterActionHandler<CardItem2>(router) { card -> showMatch(card.id) }) }
            }
        }
        tabLayout.setupWithViewPager(pager)
        // The first day marked today is selected. When no day is today, indexOfFirst gives -1,
        // which is raised to 0, so the first tab shows.
        pager.currentItem = days.indexOfFirst { it.first.today }.coerceAtLeast(0)
    }

    /**
     * Today's tab reads the today string; other days show their weekday and day of month, taken
     * from the middle of the day.
     */
    private fun title(day: Day) =
        if (day.today) resources.getString(R.string.today) else UiDateHelper.getDayOfWeekAndDayOfMonth(day.middleOfTheDay)
}
