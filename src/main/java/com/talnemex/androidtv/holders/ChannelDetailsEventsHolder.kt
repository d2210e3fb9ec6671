/*
 * Drives two linked horizontal lists: a strip of days and one flat strip holding the events of
 * every day, keeping the checked day and the focused event in step. setEventsByDay is the entry
 * point; it stores the day groups, picks the selected day, then rebuilds both strips. The day
 * holder's callback moves the event strip to that day's current or nearest event, while the event
 * holder's first callback moves the day selection to the group holding that event. selectedDay,
 * dayEvents and events are the state these paths share.
 */
package com.talnemex.androidtv.holders

import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.utils.navigation.RouterActionHandler
import com.talnemex.app.TvApplication
import com.talnemex.difflist.DiffAdapter
import com.talnemex.leanback.R
import com.talnemex.libdeviceutils.DeviceUtils
import com.talnemex.v3.items.ChannelDetailsEventItem
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.DayEvents
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.SelectableItem
import com.talnemex.v3.navigation.Router
import com.talnemex.kotlin.extensions.recyclerview.addDivider
import com.talnemex.kotlin.extensions.recyclerview.setupDefaults
import com.talnemex.kotlin.extensions.view.setVisible
import kotlin.math.abs

class ChannelDetailsEventsHolder(
    private val daysListView: RecyclerView,
    private val eventsListView: RecyclerView,
    router: Router
) {
    /**
     * Used both to force each event view's width and to centre the focused event in scrollToEvent.
     */
    private val itemWidth = eventsListView.context.resources.getDimensionPixelSize(R.dimen.item_preview_width)

    private val daysAdapter = DiffAdapter.create {
        register(SelectableItem::class.java, R.layout.item_day, defaultMaxRecycledViews, false, { view ->
            SelectableDayViewHolder(view) { day -> selectDay(day) }
        }, null)
    }
    private val eventsAdapter = DiffAdapter.create {
        register(ChannelDetailsEventItem::class.java, R.layout.item_channel_details_event, defaultMaxRecycledViews, false, { view ->
            view.layoutParams.width = itemWidth
            // The first callback keeps the day strip in step with the event; the router handler
            // opens the event's details by id.
            ChannelDetailsEventViewHolder(view, { selectEventDay(it) }, RouterActionHandler(router) { showEventDetails(it.id) })
        }, null)
    }

    private val daysLayoutManager = LinearLayoutManagerAndroidTv.createCentered(daysListView.context, true)
    private val eventsLayoutManager = LinearLayoutManagerAndroidTv.createCentered(eventsListView.context, true)
    /**
     * The screen width, not the list's width, is the basis of both centring calculations.
     */
    private val screenWidth = DeviceUtils.getScreenSize(TvApplication.appContext).x

    private var selectedDay: Day? = null
    private var dayEvents: List<DayEvents>? = null
    private var events: List<ChannelDetailsEventItem>? = null

    init {
        daysListView.layoutManager = daysLayoutManager
        eventsListView.layoutManager = eventsLayoutManager
        daysListView.adapter = daysAdapter
        eventsListView.adapter = eventsAdapter

        daysListView.setupDefaults()
        eventsListView.setupDefaults()
        with(eventsListView.resources) {
            eventsListView.addDivider(
                getDimensionPixelSize(R.dimen.grid_items_divider_size)
            )
        }

        //Center first and last items
        val seasonWidth = eventsListView.resources.getDimensionPixelSize(R.dimen.season_width)
        // Equal side paddings let the first and last day sit in the screen centre, for example
        // (1920 - 300) / 2 = 810; the neighbouring days are laid out (clipped) in them, so LEFT
        // and RIGHT can move the focus to them.
        val margin = (screenWidth - seasonWidth) / 2
        daysListView.setPaddingRelative(margin, 0, margin, 0)
    }

    fun setEventsByDay(eventsByDay: List<DayEvents>) {
        // An equal list returns early, so selection and scroll positions are left untouched.
        if (dayEvents == eventsByDay) return

        dayEvents = eventsByDay

        // The current day is kept while it is still present; otherwise today's group is chosen, or
        // null when no day is today, leaving no day checked.
        if (selectedDay == null || !eventsByDay.any { it.day == selectedDay }) {
            selectedDay = eventsByDay.firstOrNull { it.day.isToday }?.day
        }

        updateDays(true)
        // distinct keeps an event listed under two days from appearing twice in the single strip.
        showEvents(eventsByDay.flatMap { it.events }.distinct())
    }

    private fun showEvents(newEvents: List<ChannelDetailsEventItem>) {
        this.events = newEvents
        eventsAdapter.setItems(newEvents)
        // indexOfFirst gives -1 when no event is CURRENT, which scrollToEvent ignores.
        scrollToEvent(newEvents.indexOfFirst { it.type == EventType.CURRENT })

        eventsListView.setVisible(newEvents.isNotEmpty())
    }

    private fun updateDays(scrollTo: Boolean) {
        // Empty days are dropped and the strip is kept only when at least two days remain; for
        // three groups with one empty, two items are shown, and for one group days is null and the
        // strip is hidden.
        val days = dayEvents
            ?.filter { it.events.isNotEmpty() }
            ?.takeIf { it.size > 1 }
            ?.map { SelectableItem(it.day, it.day == selectedDay) }

        if (days != null) {
            val selected = days.indexOfFirst { it.isChecked }
            daysAdapter.setItems(days)
            // selected is -1 when no shown day is checked, and is passed on as it is.
            daysLayoutManager.setFocusPosition(selected)
            if (scrollTo && selected >= 0) {
                daysListView.scrollToPosition(selected)
            }
        }

        daysListView.setVisible(days != null)
    }

    private fun selectDay(day: Day) {
        if (selectedDay == day) return

        selectedDay = day
        updateDays(false)
        // For today the CURRENT event wins; otherwise the event starting nearest the day's start,
        // e.g. for a day from 00:00, an event at 23:30 the evening before (30 min away) beats one
        // at 06:00.
        val index = findCurrentEventIndex(day)
            ?: findClosestEventIndex(day)

            ?: -1
        if (index >= 0) {
            scrollToEvent(index)
        }
    }

    private fun findCurrentEventIndex(day: Day): Int? {
        return events
            ?.takeIf { day.isToday }
            ?.indexOfFirst { it.type == EventType.CURRENT }
            ?.takeIf { it >= 0 }
    }

    private fun findClosestEventIndex(day: Day): Int? {
        return events?.withIndex()
            ?.minByOrNull { (_, item) ->
                abs(day.startAt.time - item.startAt.time)
            }?.index
    }

    private fun selectEventDay(item: ChannelDetailsEventItem) {
        val day = dayEvents
            ?.filter { it.events.isNotEmpty() }
            ?.withIndex()
            ?.first { it.value.events.contains(item) }
        if (day != null && selectedDay != day.value.day) {
            selectedDay = day.value.day
            // day.index counts only non-empty groups, matching the day strip's positions because
            // updateDays filters the same way.
            daysListView.scrollToPosition(day.index)
            updateDays(false)
        }
    }

    private fun scrollToEvent(index: Int) {
        if (index >= 0) {
            eventsLayoutManager.setFocusPosition(index)
            // Puts the item's centre at the screen's centre minus the list's start padding, e.g.
            // (1920 - 400) / 2 - 0 = 760.
            val offset = (screenWidth - itemWidth) / 2 - eventsListView.paddingStart
            eventsLayoutManager.scrollToPositionWithOffset(index, offset)
        }
    }
}
