/*
 * Binds a ProgramEventItem into a calendar row with the channel logo, the start time formatted for
 * the locale, a title line, a timeline progress bar spanning the event's start to end, and an icon
 * for catch-up or reminder events.
 */
package com.talnemex.v3.viewholders

import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.TimelineProgressBar

class CompetitionCalendarEventViewHolder(itemView: View, onItemClick: (ProgramEventItem) -> Unit) :
        TypedViewHolder<ProgramEventItem>(itemView, onItemClick) {
    private val logo: BaseImageView = itemView.findViewById(R.id.logo)
    private val time: TextView = itemView.findViewById(R.id.time)
    private val text: TextView = itemView.findViewById(R.id.text)
    private val typeIconView: ImageView = itemView.findViewById(R.id.typeIcon)
    private val progress: TimelineProgressBar = itemView.findViewById(R.id.progress)

    override fun bind(item: ProgramEventItem) {
        val context = time.context
        logo.setImageEntity(item.channelLogo)
        time.text = DateFormat.getTimeFormat(context).format(item.startAt)
        // A non-blank subtitle goes on a second line: name "Final" with subtitle "Game 2" shows
        // "Final\nGame 2", while a null or blank subtitle shows just "Final".
        text.text = item.subtitle?.takeIf { it.isNotBlank() }?.let { subtitle -> "${item.name}\n$subtitle" } ?: item.name
        // The range is passed as epoch milliseconds taken from the two dates.
        progress.setRange(item.startAt.time, item.endAt.time)
        val typeRes = when (item.type) {
            EventType.CATCHUP -> R.drawable.ic_catchup
            EventType.FUTURE_WITH_REMINDER -> R.drawable.ic_reminder_on
            else -> null
        }
        // Other event types leave the old image in place, and the view's visibility is tied to
        // whether a resource was picked.
        if (typeRes != null) typeIconView.setImageResource(typeRes)
        typeIconView.setVisible(typeRes != null)
    }
}
