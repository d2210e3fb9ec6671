/*
 * Shows one day of a competition's broadcasts as a list. create stores the day, competition id and
 * channels in the arguments. createPresenter reads them back under the same keys to build the
 * events interactor for the list presenter. createMvpView binds the list's views and makes a tap
 * on an event open its player or details.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.mvp.MvpFragment
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.smartphone.R
import com.talnemex.v3.interactors.competition.GetCompetitionEventsByChannelsAndDay
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ItemsListPresenter
import com.talnemex.v3.view.ItemsListView
import com.talnemex.v3.viewholders.CompetitionCalendarEventViewHolder
import rx.Single

/** One day of a competition's calendar: its broadcasts on the competition's channels, by start time. */
class CompetitionEventsByDayFragment : MvpFragment<ItemsListPresenter, ItemsListView>() {
    override fun getLayoutRes() = R.layout.fragment_competition_events_by_day

    override fun createPresenter() = ItemsListPresenter().apply {
        // Throws unless arguments were set, as create does; the keys must match those create
        // writes.
        val args = requireArguments()
        // The channels come back as a List because create stores them as an ArrayList; the cast is
        // unchecked because the element type is erased.
        @Suppress("UNCHECKED_CAST")
        val events = GetCompetitionEventsByChannelsAndDay(
            args.getSerializable("day") as Day,
            args.getString("competition_id")!!,
            args.getSerializable("channels") as List<ShortChannelItem>
        )
        // Each result of the events interactor is wrapped in one ItemsChunk, the form the
        // presenter's loadItems takes.
        loadItems(object : GetChunkInteractor<NoParams, ProgramEventItem> {
            override fun interact(params: NoParams): Single<ItemsChunk<NoParams, ProgramEventItem>> =
                events.interact(params).map { ItemsChunk<NoParams, ProgramEventItem>(it) }
        }, NoParams())
    }

    override fun createMvpView(view: View, activity: FragmentActivity): ItemsListView {
        // One router serves both the list view and the taps on event rows.
        val router = RouterImpl(activity)
        return ItemsListView(
            view.findViewById(R.id.grid),
            view.findViewById(R.id.loadingIndicator),
            view.findViewById(R.id.offlineLabel),
            router,
            view.findViewById(R.id.emptyStubLabel)
        ) {
            register<ProgramEventItem>(R.layout.item_competition_calendar_event) {
                CompetitionCalendarEventViewHolder(it) { item -> router.showEventPlayerOrDetails(item) }
            }
        }
    }

    companion object {
        fun create(day: Day, competitionId: String, channels: List<ShortChannelItem>) = CompetitionEventsByDayFragment().apply {
            arguments = Bundle().apply {
                putSerializable("day", day)
                putString("competition_id", competitionId)
                // Copied into an ArrayList, which is Serializable, because the List passed in may
                // not be.
                putSerializable("channels", ArrayList(channels))
            }
        }
    }
}
