/*
 * Binds a ProgramEventItem into an event-details row showing the start time, the full date with
 * the weekday, the channel name and a type icon that doubles as a reminder button.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.smartphone.R
import com.talnemex.utils.UiDateHelper
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import java.text.DateFormat

class EventDetailsEventViewHolder(
        itemView: View,
        onItemClick: (ProgramEventItem) -> Unit,
        onReminderClick: (ProgramEventInfoItem) -> Unit) : TypedViewHolder<ProgramEventItem>(itemView, onItemClick) {

    private val timeView:TextView = itemView.findViewById(R.id.time)
    private val dateView:TextView = itemView.findViewById(R.id.date)
    private val channelView:TextView = itemView.findViewById(R.id.channel)
    private val reminderIconView:ImageView = itemView.findViewById(R.id.icon)

    /**
     * The time format is built once from the holder's context and reused for every bind.
     */
    private val timeFormat: DateFormat = android.text.format.DateFormat.getTimeFormat(itemView.context)

    init {
        // The listener is registered once and reads the holder's current item at click time, so it
        // follows later binds. It does nothing when the item or its info is null.
        reminderIconView.setOnClickListener { item?.info?.let { onReminderClick(it) } }
    }

    override fun bind(item: ProgramEventItem) {
        timeView.text = timeFormat.format(item.startAt)
        dateView.text = UiDateHelper.getFullDateWithFullDayOfWeek(item.startAt)
        channelView.text = item.channelName

        val typeRes = when(item.type) {
            EventType.FUTURE_WITH_REMINDER -> R.drawable.ic_reminder_on
            EventType.FUTURE -> R.drawable.ic_reminder_off
            EventType.CATCHUP -> R.drawable.ic_catchup
            else -> null
        }

        // FUTURE events get the reminder-off icon, FUTURE_WITH_REMINDER events get the reminder-on
        // icon, and CATCHUP events get the catch-up icon. Any other type gets no new image, and
        // setInvisible receives true.
        typeRes?.let(reminderIconView::setImageResource)
        reminderIconView.setInvisible(typeRes == null)
    }
}
