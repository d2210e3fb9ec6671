/*
 * Binds a program event row that shows the start time in the device's time format, the event name,
 * and a catchup icon. Text color depends on the event type and on whether the row has focus. The
 * focus helper created in init calls onFocusChanged, which reports focus gain to onItemFocused and
 * rebinds the last bound item so the colors follow focus. Item transitions go through a wrapper
 * that forwards to the optional outer listener.
 */
package com.talnemex.androidtv.holders

import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.leanback.R
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventItem

class EventViewHolderChannelsWithPreview(
    itemView: View,
    transitionListener: ItemTransitionListener<in ProgramEventItem>?,
    private val onItemFocused: (ProgramEventItem) -> Unit
) : DiffViewHolder<ProgramEventItem>(
    itemView,
    object : ItemTransitionListener<ProgramEventItem> {
        override fun onItemTransition(item: ProgramEventItem, transitedViews: List<View>) {
            transitionListener?.onItemTransition(item, transitedViews)
        }
    }
) {
    // Holds the last item passed to bind; while it is null, focus changes do nothing.
    private var currentItem: ProgramEventItem? = null
    private val timeFormat = DateFormat.getTimeFormat(itemView.context)
    private val timeView = itemView.findViewById<TextView>(R.id.time)
    private val nameView = itemView.findViewById<TextView>(R.id.name)
    private val catchupIcon = itemView.findViewById<ImageView>(R.id.catchupIcon)
    override fun getTransitedViews(): List<View> = emptyList()

    init {
        CardFocusHelper(itemView, 1.0f) { onFocusChanged(it) }
    }

    private fun textColorFor(type: EventType, focused: Boolean): Int {
        // Focus is checked first, so a focused CURRENT event gets the focused color and not the
        // accent color; types other than CATCHUP, PAST and CURRENT fall through to the title
        // color.
        val colorRes = when {
            focused -> R.color.event_in_channels_list_focused_text_color
            type == EventType.CATCHUP || type == EventType.PAST -> R.color.secondary_text_color
            type == EventType.CURRENT -> R.color.default_accent_color
            else -> R.color.title_color
        }
        return ContextCompat.getColor(itemView.context, colorRes)
    }

    private fun onFocusChanged(isFocused: Boolean) {
        // The item is rebound on focus loss too, which restores the color for its type.
        currentItem?.let {
            if (isFocused) {
                onItemFocused(it)
            }
            // Rebind so the text colors follow the new focus state
            bind(it)
        }
    }

    override fun bind(item: ProgramEventItem) {
        currentItem = item
        timeView.text = timeFormat.format(item.startAt)
        nameView.text = item.name
        // Focus is read at bind time, so the color matches the row's focus state when the item is
        // bound.
        val color = textColorFor(item.type, itemView.isFocused)
        timeView.setTextColor(color)
        nameView.setTextColor(color)
        // The icon is shown only for CATCHUP events.
        catchupIcon.visibility = if (item.type == EventType.CATCHUP) View.VISIBLE else View.GONE
    }
}
