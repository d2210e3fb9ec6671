/*
 * Binds a channel's event to a card that shows a preview image, a catch-up icon, the start time,
 * the name and a timeline progress bar. A focus helper reports the bound item to the caller each
 * time the card gains focus. The preview is the only view offered for shared-element transitions,
 * under the fixed name "preview".
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.leanback.R
import com.talnemex.v3.items.ChannelDetailsEventItem
import com.talnemex.v3.items.EventType
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.TimelineProgressBar
import com.talnemex.kotlin.extensions.view.setTransitionNameCompat
import com.talnemex.kotlin.extensions.view.setVisible
import java.text.DateFormat

class ChannelDetailsEventViewHolder(
        itemView: View,
        onItemFocused: (item: ChannelDetailsEventItem) -> Unit,
        transitionListener: ItemTransitionListener<in ChannelDetailsEventItem>?
) : DiffViewHolder<ChannelDetailsEventItem>(itemView, transitionListener) {

    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val typeIcon = itemView.findViewById<ImageView>(R.id.typeIcon)
    private val name = itemView.findViewById<TextView>(R.id.name)
    private val time = itemView.findViewById<TextView>(R.id.time)
    private val progress = itemView.findViewById<TimelineProgressBar>(R.id.progress)
    /**
     * Follows the device's locale and 12/24-hour setting.
     */
    private val timeFormat: DateFormat = android.text.format.DateFormat.getTimeFormat(itemView.context)

    init {
        // Reports only when the card gains focus, and does nothing if no item is bound yet.
        CardFocusHelper(itemView, onFocusChanged = { hasFocus -> if (hasFocus) item?.let(onItemFocused) })
        preview.setTransitionNameCompat("preview")
    }

    override fun getTransitedViews(): List<View> = listOf(preview)

    override fun bind(item: ChannelDetailsEventItem) {
        preview.setImageEntity(item.preview)
        // The range is set in epoch milliseconds taken from the start and end dates.
        progress.setRange(
                item.startAt.time,
                item.endAt.time
        )
        // Only catch-up events get an icon; every other type maps to null.
        val icon = when (item.type) {
            EventType.CATCHUP -> R.drawable.ic_catchup
            else -> null
        }
        // With no icon, the view keeps its old image but is hidden on the next line.
        icon?.let(typeIcon::setImageResource)
        typeIcon.setVisible(icon != null)
        time.text = timeFormat.format(item.startAt)
        name.text = item.name
    }
}
