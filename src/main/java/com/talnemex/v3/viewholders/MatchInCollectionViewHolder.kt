/*
 * Binds a match entry in a collection row: an image, a title, the channel name and a date line.
 * The date line's wording and leading icon both depend on the event type. Everything is recomputed
 * in bind, because a recycled holder otherwise keeps whatever the previous item set.
 */
package com.talnemex.v3.viewholders

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setDrawablesResWithColor
import com.talnemex.smartphone.R
import com.talnemex.utils.UiDateHelper
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.widgets.BaseImageView

/**
 * [TypedViewHolder] for [MatchInfoItem]
 */
class MatchInCollectionViewHolder(itemView: View, onItemClick: (MatchInfoItem) -> Unit) :
    TypedViewHolder<MatchInfoItem>(itemView, onItemClick) {
    private val preview: BaseImageView = itemView.findViewById(R.id.preview)
    private val name: TextView = itemView.findViewById(R.id.name)
    private val match: TextView = itemView.findViewById(R.id.match)
    private val date: TextView = itemView.findViewById(R.id.date)

    override fun bind(item: MatchInfoItem) {
        // Uses the banner first and falls back to the event's preview when the banner is null;
        // when both are null, null is passed on.
        preview.setImageEntity(item.banner ?: item.event?.preview)
        name.text = item.title
        match.text = item.event?.channelName
        // Catch-up events get the "from day" string. Any other type, including a null event, shows
        // the today label or the plain day.
        date.text = if (item.event?.type == EventType.CATCHUP) {
            resources.getString(R.string.from_date, UiDateHelper.getDayOfMonth(item.startAt))
        } else {
            when {
                // DateUtils.isToday checks the millisecond time against the current day in the
                // device's time zone.
                DateUtils.isToday(item.startAt.time) -> resources.getString(R.string.today)
                else -> UiDateHelper.getDayOfMonth(item.startAt)
            }
        }
        val drawable = when (item.event?.type) {
            EventType.FUTURE_WITH_REMINDER -> R.drawable.ic_reminder_on
            EventType.CATCHUP -> R.drawable.ic_catchup
            else -> null
        }
        // Called for every item, with null for types other than reminder and catch-up.
        date.setDrawablesResWithColor(drawable, textColors = date.textColors)
    }
}
