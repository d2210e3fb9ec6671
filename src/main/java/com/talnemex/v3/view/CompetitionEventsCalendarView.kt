/*
 * Shows a competition's events as one pager page per day, with a tab strip above it. `renderState`
 * switches between the offline, loading and content views, and passes content on to
 * `renderContent`. For new calendar data, `renderContent` rebuilds the adapter and picks the
 * starting day. The last rendered calendar is kept so that repeated identical states leave the
 * pager and the user's tab choice untouched.
 */
package com.talnemex.v3.view

import com.google.android.material.tabs.TabLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.appcompat.widget.Toolbar
import android.view.View

import com.talnemex.app.TvApplication
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.utils.UiDateHelper
import com.talnemex.v3.contract.CompetitionEventsCalendar
import com.talnemex.v3.fragment.CompetitionEventsByDayFragment
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.widgets.DailyEventsOnTabSelectedListener

import kotlin.math.abs

class CompetitionEventsCalendarView(
        private val toolbar: Toolbar,
        private val viewPager: ViewPager,
        private val tabLayout: TabLayout,
        private val offlineLabel: View,
        private val loadingIndicator: View,
        private val fragmentManager: FragmentManager
) : MvpView<CompetitionEventsCalendar.Presenter>(),
        CompetitionEventsCalendar.View {

    private var lastShowState: CompetitionCalendarInfo? = null

    init {
        tabLayout.addOnTabSelectedListener(DailyEventsOnTabSelectedListener())
    }

    /**
     * Content is taken only from the `Content` state. In the offline and loading states, content
     * stays null, so the tab strip and pager are hidden while the matching label or indicator
     * shows.
     */
    override fun renderState(state: MayOfflineOrLoading<CompetitionCalendarInfo>) {
        offlineLabel.setVisible(state is MayOfflineOrLoading.Offline)
        loadingIndicator.setVisible(state is MayOfflineOrLoading.Loading)
        val content = (state as? MayOfflineOrLoading.Content)?.content

        if (content != null) {
            renderContent(content)
        }
        tabLayout.setVisible(content != null)
        viewPager.setVisible(content != null)
    }

    private fun renderContent(item: CompetitionCalendarInfo) {
        toolbar.title = toolbar.context.getString(R.string.events_of_competition, item.title)

        // The comparison uses equality, so an equal calendar delivered again keeps the current
        // adapter and page. Any change to the data replaces the adapter, re-links the tabs and
        // reselects a day.
        if (lastShowState != item) {
            lastShowState = item
            viewPager.adapter = Adapter(fragmentManager, item)
            tabLayout.setupWithViewPager(viewPager)

            // If no day is flagged as today, the day whose start or end is nearest to now wins.
            // For example, if now is 10:00, a day ending at 08:00 (2 hours away) beats a day
            // starting at 15:00 (5 hours away).
            val now = System.currentTimeMillis()

            // Prefer today's tab, otherwise the day closest to the current time
            val selectedTab = item.days.withIndex().firstOrNull { it.value.today } ?:
                    item.days.withIndex().minBy { (_, value) ->
                        minOf(
                                abs(now - value.startAt.time),
                                abs(now - value.endAt.time)
                        )
                    }

            // The selection is null only when there are no days, and then the pager keeps its
            // default page.
            if (selectedTab != null) {
                viewPager.currentItem = selectedTab.index
            }
        }
    }

    private class Adapter(
            fm: FragmentManager,
            val info: CompetitionCalendarInfo
    ) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int = info.days.size

        override fun getItem(position: Int): Fragment =
                CompetitionEventsByDayFragment.create(
                        info.days[position],
                        info.competitionId,
                        info.channels
                )

        /**
         * Today's tab gets the fixed "today" label. Other days are labelled from their midpoint. A
         * position outside the day list has no title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            val day: Day? = info.days.getOrNull(position)
            return if (day != null) {
                if (day.today) {
                    TvApplication.getInstance().getString(R.string.today)
                } else {
                    UiDateHelper.getDayOfWeekAndDayOfMonth(day.middleOfTheDay)
                }
            } else {
                null
            }
        }
    }
}
