/*
 * Shows a channel row with logo, name, catch-up icon, current-event label and progress bar,
 * tinting the text when the channel is selected. The tint in bind depends on itemView.isFocused.
 * For that reason handleFocusChange hands currentItem back to bindItem on every focus change, and
 * reports to onItemFocused only on focus gain. Unlike OnAirChannelViewHolder, it has no player or
 * preview and passes focusedScale 1f to CardFocusHelper.
 */
package com.talnemex.androidtv.holders

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.leanback.R
import com.talnemex.v3.items.OnAirSelectableChannelItem
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.TimelineProgressBar
import com.talnemex.utils.ViewUtils

class OnAirChannelViewHolderChannelsWithPreview(
    itemView: View,
    transitedItemClickListener: ItemTransitionListener<in OnAirSelectableChannelItem>?,
    private val onItemFocused: (OnAirSelectableChannelItem) -> Unit
) : DiffViewHolder<OnAirSelectableChannelItem>(
    itemView,
    object : ItemTransitionListener<OnAirSelectableChannelItem> {
        override fun onItemTransition(item: OnAirSelectableChannelItem, transitedViews: List<View>) {
            // Forwards to the caller's listener when one was given; otherwise transitions are
            // ignored.
            transitedItemClickListener?.onItemTransition(item, transitedViews)
        }
    }
) {
    private val logoView: BaseImageView = itemView.findViewById(R.id.logo)
    private val channelNameView: TextView = itemView.findViewById(R.id.name)
    private val progressBar: TimelineProgressBar = itemView.findViewById(R.id.progress)
    private val catchupIconView: ImageView = itemView.findViewById(R.id.catchupIcon)
    private val eventLabelView: TextView = itemView.findViewById(R.id.event)
    private var currentItem: OnAirSelectableChannelItem? = null

    private val timeFormat = android.text.format.DateFormat.getTimeFormat(itemView.context)
    // Captured from the layout before any tint is applied, so non-accent cards can be restored to
    // their original colors.
    private val defaultTextColors = channelNameView.textColors

    override fun getTransitedViews() = listOf(logoView)

    override fun bind(item: OnAirSelectableChannelItem) {
        currentItem = item

        val channel = item.channelItem
        logoView.setImageEntity(channel.channel.logo)
        channelNameView.text = channel.channel.name

        // Accent only for a selected card without focus: selected and focused, or not selected,
        // both use the default colors.
        val tintedColor = if (item.selected && !itemView.isFocused) {
            ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.default_accent_text_color))
        } else {
            defaultTextColors
        }

        // The name and the event label always share one color.
        channelNameView.setTextColor(tintedColor)
        eventLabelView.setTextColor(tintedColor)

        catchupIconView.visibility =
            if ((channel.channel.period?.duration ?: 0) != 0) View.VISIBLE else View.INVISIBLE

        channel.currentEvent.let {
            // Both bounds are null when there is no current event.
            progressBar.setRange(it?.startDate?.time, it?.endDate?.time)
        }

        channel.currentEvent.let {
            if (it != null) {
                // E.g. a 20:00 event named "News" reads "20:00 News".
                eventLabelView.text = "${timeFormat.format(it.startDate)} ${it.name}"
            } else {
                // scheduleUnavailable decides between the unavailable and loading texts when there
                // is no event.
                if (channel.scheduleUnavailable) {
                    eventLabelView.setText(R.string.schedule_unavailable)
                } else {
                    eventLabelView.setText(R.string.loading_data)
                }
            }
        }
    }

    init {
        CardFocusHelper(
            itemView,
            focusedScale = 1f,
            onFocusChanged = this::handleFocusChange
        )
        ViewUtils.setTransitionName(logoView, "logo")
    }

    private fun handleFocusChange(focused: Boolean) {
        if (focused) {
            currentItem?.let {
                onItemFocused(it)
            }
        }
        // Rebinding runs on both gain and loss of focus, since the text tint in bind changes with
        // focus.
        currentItem?.let { bindItem(it) }
    }
}
