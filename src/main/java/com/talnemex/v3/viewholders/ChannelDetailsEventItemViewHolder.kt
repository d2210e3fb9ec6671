/*
 * Renders one programme row in a channel's schedule, with a start time and a name styled by the
 * event's EventType. The current event is bold and uses the accent colour. Catch-up and past
 * events are greyed, and every other type uses the title colour. Catch-up events and future events
 * with a reminder get an icon beside the name. The click callback is handed to TypedViewHolder.
 */
package com.talnemex.v3.viewholders

import android.content.res.ColorStateList
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setDrawablesResWithColor
import com.talnemex.smartphone.R
import com.talnemex.utils.ModelUtils
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventItem

class ChannelDetailsEventItemViewHolder(
        itemView: View,
        onItemClick: (ProgramEventItem) -> Unit
) : TypedViewHolder<ProgramEventItem>(itemView, onItemClick) {
    private val time: TextView = itemView.findViewById(R.id.time)
    private val title: TextView = itemView.findViewById(R.id.title)

    init {
        // Chooses the minimum width from the device's 24-hour setting, so shorter times do not
        // make the time column narrower.
        time.minWidth = ModelUtils.dimenPixelSize(
                if (android.text.format.DateFormat.is24HourFormat(time.context))
                    R.dimen.epg_time_min_width_24hr
                else
                    R.dimen.epg_time_min_width_12hr
        )
    }

    override fun bind(item: ProgramEventItem) {
        val boldTypeface = if (item.type == EventType.CURRENT) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        // Any type not listed, such as a future event, falls back to title_color.
        val textColor = ContextCompat.getColor(time.context, when (item.type) {
            EventType.CURRENT -> R.color.default_accent_text_color
            EventType.CATCHUP, EventType.PAST -> R.color.disabled_text_color
            else -> R.color.title_color
        })

        time.run {
            typeface = boldTypeface
            // The time is formatted with the device's locale and its 12- or 24-hour setting.
            text = android.text.format.DateFormat.getTimeFormat(context).format(item.startAt)
            setTextColor(textColor)
        }

        title.run {
            typeface = boldTypeface
            setTextColor(textColor)
            text = item.name
            // The icon is tinted with primary_text_color whatever the row's text colour is; other
            // types pass a null icon.
            setDrawablesResWithColor(icon = when (item.type) {
                EventType.CATCHUP -> R.drawable.ic_catchup
                EventType.FUTURE_WITH_REMINDER -> R.drawable.ic_reminder_off
                else -> null
            }, textColors = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary_text_color)))
        }
    }

}
