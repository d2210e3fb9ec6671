/*
 * Binds one programme event row: the preview image, the channel name, the start time followed by
 * the event name, a date label with an icon chosen by event type, and a progress bar spanning the
 * event's start and end. Row taps reach onItemClick through TypedViewHolder.
 */
package com.talnemex.v3.viewholders

import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView

import com.talnemex.app.TvApplication
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setDrawablesResWithColor
import com.talnemex.smartphone.R
import com.talnemex.utils.UiDateHelper
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.TimelineProgressBar

class ProgramEventInfoViewHolder(
    itemView: View,
    onItemClick: (ProgramEventInfoItem) -> Unit
) : TypedViewHolder<ProgramEventInfoItem>(itemView, onItemClick) {

    companion object {
        /**
         * Created once, on first use of the companion, from the application context. All holders
         * share this formatter, and it follows the device's 12 or 24 hour setting as it was at
         * that moment.
         */
        private val dateFormat = DateFormat.getTimeFormat(TvApplication.getInstance())
    }

    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val progress = itemView.findViewById<TimelineProgressBar>(R.id.progress)
    private val eventNameAndTime = itemView.findViewById<TextView>(R.id.name)
    private val channelName = itemView.findViewById<TextView>(R.id.channel)
    private val cathupDate = itemView.findViewById<TextView>(R.id.catchupDate)

    override fun bind(item: ProgramEventInfoItem) {
        preview.setImageEntity(item.preview)
        channelName.text = item.channelName
        eventNameAndTime.text = "${dateFormat.format(item.startAt)} ${item.name}"
        // Catchup events always show the from-date text. Other events show the today string when
        // the start falls on the current day, else the day of month from UiDateHelper.
        cathupDate.text = when {
            item.type == EventType.CATCHUP -> resources.getString(
                R.string.from_date,
                UiDateHelper.getDayOfMonth(item.startAt)
            )
            DateUtils.isToday(item.startAt.time) -> resources.getString(R.string.today)
            else -> UiDateHelper.getDayOfMonth(item.startAt)
        }
        // Catchup and future-with-reminder events get an icon tinted with the label's own text
        // colors. Every other type passes null.
        cathupDate.setDrawablesResWithColor(
            when (item.type) {
                EventType.CATCHUP -> R.drawable.ic_catchup
                EventType.FUTURE_WITH_REMINDER -> R.drawable.ic_reminder_on
                else -> null
            },
            textColors = cathupDate.textColors
        )
        // The range is given in epoch milliseconds taken from the two Date values.
        progress.setRange(item.startAt.time, item.endAt.time)
    }
}
