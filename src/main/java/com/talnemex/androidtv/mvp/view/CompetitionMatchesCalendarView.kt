/*
 * Shows a competition's match calendar in a two-column grid: a fixed title header, then each day's
 * header followed by that day's match cards. The adapter maps match cards, title headers and day
 * headers to their own holders. init connects the grid to this adapter, a focus-scrolling layout
 * manager and dividers. Each renderCalendar call sets the loading and offline indicators from the
 * content state and rebuilds the whole item list.
 */
package com.talnemex.androidtv.mvp.view

import android.view.View
import androidx.recyclerview.widget.GridLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.holders.DayViewHolder
import com.talnemex.androidtv.holders.GenericListViewHolder
import com.talnemex.androidtv.holders.MatchCardViewHolder
import com.talnemex.androidtv.holders.TitleHeaderViewHolder
import com.talnemex.androidtv.list.core.ScrollToFocusHelper
import com.talnemex.androidtv.mvp.contracts.CalendarContract
import com.talnemex.androidtv.utils.navigation.RouterActionHandler
import com.talnemex.difflist.DiffAdapter
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.items.CardItem2
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.Day
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.v3.items.HeaderItem
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.kotlin.extensions.recyclerview.clearDecorations
import com.talnemex.kotlin.extensions.recyclerview.addDivider

class CompetitionMatchesCalendarView(
        private val offlineLabel: View,
        private val loadingIndicator: View,
        private val grid: RecyclerView,
        private val router: Router
) : MvpView<Any>(), CalendarContract {
    /**
     * Built once and reused as the first row of every rendered list.
     */
    private val titleHeader = HeaderItem(CollectionTitle(grid.resources.getString(R.string.matches_calendar)), true)

    private val adapter = DiffAdapter.create {
        // Selecting a match card goes through a RouterActionHandler that calls showMatch with the
        // card's id.
        register(CardItem2::class.java,
                R.layout.item_match_card,
                defaultMaxRecycledViews,
                false,
                { MatchCardViewHolder(it, RouterActionHandler<CardItem2>(router) { showMatch(it.id) }) },
                null
        )
        // Only headers that wrap a collection title use this holder
        register(HeaderItem::class.java,
                R.layout.item_grid_title_header,
                defaultMaxRecycledViews,
                true,
                { GenericListViewHolder(it, TitleHeaderViewHolder(it)) },
                { item -> item.item.javaClass == CollectionTitle::class.java }
        )
        // Day headers have no predicate, so every Day item uses this holder.
        register(Day::class.java,
                R.layout.item_in_grid_header,
                defaultMaxRecycledViews,
                true,
                { DayViewHolder(it) },
                null
        )
    }

    init {
        // Two spans per row; scrolling to the focused item uses the top guideline dimension as its
        // offset, and item prefetch is on.
        grid.layoutManager = GridLayoutManagerAndroidTv(
                grid.context,
                2,
                ScrollToFocusHelper.createVerticalWithOffset(grid.resources.getDimensionPixelOffset(R.dimen.leanback_top_guideline))
        ).apply { isItemPrefetchEnabled = true }
        grid.adapter = adapter
        // Clears decorations already on the grid so the divider below is not stacked on an earlier
        // one.
        grid.clearDecorations()
        // The header holder classes for titles and days are the set given to addDivider along with
        // the divider size.
        grid.addDivider(grid.resources.getDimensionPixelSize(R.dimen.grid_items_divider_size),
                setOf(
                        GenericListViewHolder::class,
                        DayViewHolder::class
                )
        )
    }

    override fun renderCalendar(state: ContentState<List<Pair<Day, List<CardItem2>>>>) {
        loadingIndicator.setVisible(state is ContentState.Loading)
        offlineLabel.setVisible(state is ContentState.Offline)
        // Example: Loaded with [(dayA, [m1, m2]), (dayB, [m3])] gives [title, dayA, m1, m2, dayB,
        // m3]; loading, offline or any other state shows only the title.
        adapter.setItems(listOf(titleHeader) + ((state as? ContentState.Loaded)?.let { state ->
            ArrayList<Any>().apply {
                state.data.forEach { add(it.first); addAll(it.second) }
            }
        } ?: emptyList()))
    }
}
