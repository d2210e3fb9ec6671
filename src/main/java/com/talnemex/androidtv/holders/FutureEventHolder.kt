/*
 * Binds one coming airing: its start, formatted for the device, and its name.
 */
package com.talnemex.androidtv.holders

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.leanback.R
import com.talnemex.v3.items.ChannelDetailsEventItem

/** A coming airing of the event's program: when it starts and its name. */
class FutureEventHolder(itemView: View) : TypedViewHolder<ChannelDetailsEventItem>(itemView) {
    private val dateView: TextView = itemView.findViewById(R.id.date)
    private val titleView: TextView = itemView.findViewById(R.id.title)

    override fun bind(item: ChannelDetailsEventItem) {
        // The start time in milliseconds is formatted in the device's locale and time zone as an
        // abbreviated weekday, date and time.
        dateView.text = DateUtils.formatDateTime(
            itemView.context, item.startAt.time,
            DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_ALL
        )
        titleView.text = item.name
    }
}
