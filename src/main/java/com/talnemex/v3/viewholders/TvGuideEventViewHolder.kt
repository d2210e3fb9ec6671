/*
 * Binds a TV guide program event: preview image, name, a progress bar spanning the event's start
 * and end, and a start-to-end time label. Catch-up events also get an icon on the time label.
 */
package com.talnemex.v3.viewholders

import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setDrawablesResWithColor
import com.talnemex.smartphone.R
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.TimelineProgressBar

class TvGuideEventViewHolder(itemView: View, onItemClick: (ProgramEventItem) -> Unit) : TypedViewHolder<ProgramEventItem>(itemView, onItemClick) {
    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val name = itemView.findViewById<TextView>(R.id.name)
    private val time = itemView.findViewById<TextView>(R.id.time)
    private val progress = itemView.findViewById<TimelineProgressBar>(R.id.progress)

    private val ntp = Ntp.getInstance(itemView.context)

    override fun bind(item: ProgramEventItem) {
        preview.setImageEntity(item.preview)
        name.text = item.name
        // The bar takes its range from the event's start and end times.
        progress.setRange(item.startAt.time, item.endAt.time)

        val start = dateFormat.format(item.startAt)
        val end = dateFormat.format(item.endAt)
        time.text = "$start - $end"

        // The icon is chosen on every bind, with null for types other than catch-up, and is tinted
        // with the time text's own colors.
        time.setDrawablesResWithColor(
                iconRes = if (item.type == EventType.CATCHUP) R.drawable.ic_catchup else null,
                color = time.textColors
        )
    }

    companion object {
        /**
         * One formatter is shared by all holders. It is built once from the application context
         * and follows the device's time-format preference as it stood when it was created.
         */
        private val dateFormat = DateFormat.getTimeFormat(TvApplication.getInstance())
    }
}
