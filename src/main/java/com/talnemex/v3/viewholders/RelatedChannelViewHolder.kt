/*
 * Shows an on-air channel with a selection overlay, preview image, logo, favorite mark, current
 * event text and a progress bar for that event.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ItemWithSelection
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.TimelineProgressBar

import java.text.DateFormat

/**
 * The adapter binds ItemWithSelection wrappers, but the click lambda given to TypedViewHolder
 * unwraps them, so callers receive the plain OnAirChannelItem.
 */
class RelatedChannelViewHolder(
    itemView: View,
    onItemClick: (OnAirChannelItem) -> Unit
) : TypedViewHolder<ItemWithSelection<OnAirChannelItem>>(
    itemView,
    { onItemClick(it.item) }
) {
    private val selectionOverlay: View = itemView.findViewById(R.id.selectionOverlay)
    private val previewView: BaseImageView = itemView.findViewById(R.id.preview)
    private val logoView: BaseImageView = itemView.findViewById(R.id.logo)
    private val eventOrName: TextView = itemView.findViewById(R.id.currentEventOrName)
    private val progressView: TimelineProgressBar = itemView.findViewById(R.id.progress)
    private val favoriteIcon: ImageView = itemView.findViewById(R.id.favoriteIcon)
    // Built per holder from the view's context, so times use the device's 12 or 24 hour setting.
    private val dateFormat: DateFormat = android.text.format.DateFormat.getTimeFormat(itemView.context)

    override fun bind(item: ItemWithSelection<OnAirChannelItem>) {
        selectionOverlay.setVisible(item.selected)
        val channelItem = item.item
        channelItem.channel.let { channel ->
            previewView.setImageEntity(channel.image)
            logoView.setImageEntity(channel.logo)
            favoriteIcon.setVisible(channel.favorite)
        }
        // With a current event, the text is its start time and name, for example "20:00 News". A
        // missing start date leaves an empty string before the space. With no current event, the
        // channel name is shown.
        eventOrName.text = channelItem.currentEvent?.run { "${startDate?.let { dateFormat.format(it) }.orEmpty()} $name" } ?: channelItem.channel.name
        // Passes null for either end when the current event or that date is missing.
        progressView.setRange(
            channelItem.currentEvent?.startDate?.time,
            channelItem.currentEvent?.endDate?.time
        )
    }
}
