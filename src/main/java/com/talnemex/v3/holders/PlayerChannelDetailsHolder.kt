/*
 * Shows a channel's details on the player screen as a vertical header list (channel header,
 * products, footer) above a tabbed pager with one page of program events per day. renderContent is
 * the only entry point: it rebuilds the header list on every call, but sends events to the pager
 * only when the day list has changed. It picks the starting tab only when a different channel id
 * appears. lastShownChannelId and lastShownEventsByDay carry that state between calls, and null
 * content clears both adapters and both fields.
 */
package com.talnemex.v3.holders

import com.google.android.material.tabs.TabLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.recyclerview.disableDefaultChangeAnimation
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.utils.UiDateHelper
import com.talnemex.utils.ViewHolderPagerAdapter
import com.talnemex.v3.contracts.PlayerScreen
import com.talnemex.v3.items.ChannelDetailsFooterItem
import com.talnemex.v3.items.ChannelDetailsHeaderItem
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.EventsByDay
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.viewholders.ChannelDetailsEventItemViewHolder
import com.talnemex.v3.viewholders.ChannelDetailsFooterViewHolder
import com.talnemex.v3.viewholders.ChannelDetailsHeaderViewHolder
import com.talnemex.v3.viewholders.ProductViewHolder
import com.talnemex.widgets.DailyEventsOnTabSelectedListener
import com.talnemex.widgets.ViewPagerTv6

class PlayerChannelDetailsHolder(
    rootView: View,
    addToFavorites: () -> Unit,
    removeFromFavorites: () -> Unit,
    onProductClick: (ProductItem) -> Unit,
    onPayButtonClick: (ProductItem) -> Unit,
    onEventClick: (ProgramEventItem) -> Unit
) {
    private val headerListView = rootView.findViewById<RecyclerView>(R.id.headerList)
    private val epgTabsView = rootView.findViewById<TabLayout>(R.id.tabs)
    private val epgPagerView = rootView.findViewById<ViewPagerTv6>(R.id.pager)
    private val pagerContainerView = rootView.findViewById<LinearLayout>(R.id.pagerContainer)

    /**
     * Maps each item type to its layout and view holder, and passes the favorites, product and pay
     * callbacks on to the holders.
     */
    private val headerAdapter = DiffAdapter.create {
        register<ChannelDetailsHeaderItem>(R.layout.item_channel_details_header) { ChannelDetailsHeaderViewHolder(it, addToFavorites, removeFromFavorites) }
        register<ChannelDetailsFooterItem>(R.layout.item_channel_details_footer) { ChannelDetailsFooterViewHolder(it) }
        register<ProductItem>(R.layout.item_product_v2) { ProductViewHolder(it, onProductClick, onPayButtonClick) }
    }

    /**
     * Each page inflates the day-events layout, and each tab title comes from getDayTitle for that
     * page's day.
     */
    private val pagerAdapter = ViewHolderPagerAdapter(
        R.layout.item_channel_details_events_day,
        { getDayTitle(it.day) },
        { itemView, position -> EventsViewHolder(itemView, position, onEventClick) }
    )

    init {
        headerListView.layoutManager = LinearLayoutManager(headerListView.context)
        headerListView.adapter = headerAdapter
        headerListView.disableDefaultChangeAnimation()
        epgPagerView.adapter = pagerAdapter
        epgTabsView.setupWithViewPager(epgPagerView)
        epgTabsView.addOnTabSelectedListener(DailyEventsOnTabSelectedListener())
    }

    /**
     * Set only when a starting tab is chosen, so it records the channel whose tab was last picked.
     */
    private var lastShownChannelId: String? = null
    private var lastShownEventsByDay: List<EventsByDay>? = null

    /**
     * Today's tab reads the localized "today" string; every other day is formatted from its
     * middleOfTheDay value.
     */
    private fun getDayTitle(day: Day) = if (day.today) epgPagerView.resources.getString(R.string.today) else UiDateHelper.getDayOfWeekAndDayOfMonth(day.middleOfTheDay)

    fun renderContent(content: PlayerScreen.Content.Channel?, products: List<ProductItem>) {
        when (content) {
            null -> {
                // Resetting both fields makes the next non-null content count as a new channel and
                // a changed day list.
                headerAdapter.clean()
                pagerAdapter.updateItems(emptyList())
                lastShownChannelId = null
                lastShownEventsByDay = null
            }
            else -> {
                // Order is header first, then products as given, then footer.
                headerAdapter.showItems(listOfNotNull(
                    ChannelDetailsHeaderItem(content.item),
                    *(products.toTypedArray()),
                    ChannelDetailsFooterItem(content.item.info)
                ))
                // Compares the lists by equality, so an equal list skips the pager update and
                // keeps the user's current tab and scroll position.
                if (lastShownEventsByDay != content.item.eventsByDay) {
                    lastShownEventsByDay = content.item.eventsByDay
                    pagerAdapter.updateItems(content.item.eventsByDay)
                    // On a newly shown channel open today's tab, or the first one if there is none
                    if (lastShownChannelId != content.item.id && !content.item.eventsByDay.isEmpty()) {
                        // For days [yesterday, today, tomorrow] this gives index 1; with no day
                        // marked today it falls back to 0.
                        val index = content.item.eventsByDay.withIndex().find { it.value.day.today }?.index ?: 0
                        epgPagerView.adapter = pagerAdapter
                        epgTabsView.setupWithViewPager(epgPagerView)
                        // Passing false jumps to the tab without the page-swipe animation.
                        epgPagerView.setCurrentItem(index, false)
                        // An empty day list never records the id, so a later non-empty list for
                        // the same channel still gets its starting tab chosen.
                        lastShownChannelId = content.item.id
                    }
                }
            }
        }

        // The pager is shown only for non-null content whose day list is non-empty.
        val showPager = content != null && content.item?.eventsByDay?.isEmpty() == false
        pagerContainerView.setVisible(showPager)
    }

    /**
     * One pager page, holding its own event list and adapter for a single day.
     */
    private class EventsViewHolder(
        itemView: View,
        position: Int,
        onEventClick: (ProgramEventItem) -> Unit
    ) : ViewHolderPagerAdapter.ViewHolder<EventsByDay>(itemView, position) {
        private val list: RecyclerView = itemView.findViewById(R.id.list)
        private val adapter = DiffAdapter.create {
            register<ProgramEventItem>(R.layout.item_channel_details_event) { ChannelDetailsEventItemViewHolder(it, onEventClick) }
        }
        private val layoutManager = LinearLayoutManager(itemView.context)
        /**
         * This offset keeps a padded gap above the event that today's page scrolls to.
         */
        private val initialScrollOffset = itemView.resources.getDimensionPixelOffset(R.dimen.default_item_padding_3x)

        init {
            this.list.layoutManager = layoutManager
            this.list.adapter = adapter
            this.list.isNestedScrollingEnabled = true
            this.list.disableDefaultChangeAnimation()
        }

        override fun bind(item: EventsByDay) {
            adapter.showItems(item.events)
            // For today, scroll to the last event that is not in the future
            if (item.day.today)
                // For events [past, past, current, future], index 2 is the last non-future one, so
                // the list scrolls there. If every event is in the future, the list does not
                // scroll.
                item.events.withIndex().findLast { !it.value.isFuture }?.let { layoutManager.scrollToPositionWithOffset(it.index, initialScrollOffset) }
        }
    }
}
