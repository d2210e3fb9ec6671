package com.talnemex.androidtv.holders

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.leanback.R
import com.talnemex.v3.items.Day

/** A day of a calendar: "Today" or its weekday and date. A click, when handled, gets the day. */
class DayViewHolder(itemView: View, onClick: ((Day) -> Unit)? = null) : TypedViewHolder<Day>(itemView, onClick) {
    private val dateView: TextView = itemView.findViewById(R.id.date)

    override fun bind(item: Day) {
        dateView.text = if (item.isToday) {
            itemView.context.getString(R.string.today)
        } else {
            DateUtils.formatDateTime(
                itemView.context, item.startAt.time,
                DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_ALL
            )
        }
    }
}
