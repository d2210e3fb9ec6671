/*
 * Fills an event header with the event name, an optional subtitle, a line saying when the event
 * airs or aired, and an optional catch-up deadline. The airing line combines the start day with
 * the start and end times. All times use the device's time format, which is looked up once per
 * holder.
 */
package com.talnemex.v3.viewholders

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.smartphone.R
import com.talnemex.utils.UiDateHelper
import com.talnemex.v3.items.EventDetailsHeaderItem

class EventDetailsHeaderViewHolder(itemView: View) : TypedViewHolder<EventDetailsHeaderItem>(itemView) {
    private val nameView = itemView.findViewById<TextView>(R.id.name)
    private val availableSinceView = itemView.findViewById<TextView>(R.id.availableSince)
    private val availableUntilView = itemView.findViewById<TextView>(R.id.availableUntil)
    private val subtitleView = itemView.findViewById<TextView>(R.id.subtitle)
    private val timeFormat = android.text.format.DateFormat.getTimeFormat(itemView.context)

    override fun bind(item: EventDetailsHeaderItem) {
        val event = item.event

        nameView.setText(event.name)
        subtitleView.setTextOrHide(event.subtitle)

        val startTime = timeFormat.format(event.startAt)
        val endTime = timeFormat.format(event.endAt)
        val date = event.startAt.let { UiDateHelper.getDayOfMonth(it) }

        // A deadline that falls today shows only its time; any other day shows the day, ", " and
        // the time. A null availableUntil gives null text, which setTextOrHide uses to hide the
        // view.
        val availableUntilText = event.info.availableUntil
                ?.let {
                    val formattedTime =  if (DateUtils.isToday(it.time)) {
                        timeFormat.format(it)
                    } else {
                        UiDateHelper.getDayOfMonth(it) + ", " + timeFormat.format(it)
                    }
                    resources.getString(R.string.catchup_available_until, formattedTime)
                }

        availableUntilView.setTextOrHide(availableUntilText)

        // Future events use the on-air string and past events the aired-on string; both receive
        // the date, start time and end time as format arguments in that order.
        val text = resources.getString(
                if (event.isFuture) R.string.future_event_on_air else R.string.catchup_aired_on, date, startTime, endTime)
        availableSinceView.setTextOrHide(text)
    }
}
