/*
 * Shows a live-channel card with logo, name, preview image, current-event label with progress,
 * favorite and catch-up icons, and an inline player. bind stores the item in currentItem and
 * decides playback from itemView.isFocused at that moment. handleFocusChange hands currentItem
 * back to bindItem on focus gain, and stops the player on focus loss. The player listener swaps
 * the preview image in and out as playback stops and starts. unbind also stops the player before
 * the base unbind runs.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.androidtv.background.BackgroundUtils
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.leanback.R
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.MarkerBinder
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.PlayerView
import com.talnemex.widgets.TimelineProgressBar
import com.talnemex.utils.ViewUtils

class OnAirChannelViewHolder(
    itemView: View,
    transitedItemClickListener: ItemTransitionListener<in OnAirChannelItem>?,
    private val onItemFocused: (ContentIdentity?) -> Unit
) : DiffViewHolder<OnAirChannelItem>(itemView, object : ItemTransitionListener<OnAirChannelItem> {
    override fun onItemTransition(item: OnAirChannelItem, transitedViews: List<View>) {
        transitedItemClickListener?.onItemTransition(item, transitedViews)
    }
}) {
    private val logoView: BaseImageView = itemView.findViewById(R.id.logo)
    private val channelNameView: TextView = itemView.findViewById(R.id.name)
    private val progressBar: TimelineProgressBar = itemView.findViewById(R.id.progress)
    // Kept so the focus handler and the player listener, which run outside bind, can reach the
    // last bound item.
    private var currentItem: OnAirChannelItem? = null
    private val previewView: BaseImageView = itemView.findViewById(R.id.preview)
    private val playerView: PlayerView = itemView.findViewById(R.id.playerView)
    private val favoritesStarView: ImageView = itemView.findViewById(R.id.favoritesStar)
    private val eventLabelView: TextView = itemView.findViewById(R.id.event)
    private val catchupIconView: ImageView = itemView.findViewById(R.id.catchupIcon)
    private val markerView: TextView = itemView.findViewById(R.id.marker)

    // Built once per holder from the context, so times follow the device's 12/24-hour setting in
    // effect at creation.
    private val timeFormat = android.text.format.DateFormat.getTimeFormat(itemView.context)

    override fun getTransitedViews() = listOf(logoView)

    override fun bind(item: OnAirChannelItem) {
        currentItem = item

        logoView.setImageEntity(item.channel.logo)
        previewView.setImageEntity(item.channel.image)
        channelNameView.text = item.channel.name
        item.currentEvent.let {
            // With no current event both bounds are null.
            progressBar.setRange(it?.startDate?.time, it?.endDate?.time)
        }
        ViewUtils.setVisible(favoritesStarView, item.channel.favorite)
        BackgroundUtils.setBackground(itemView, item.channel.image)
        // A missing period counts as duration 0; the icon then becomes INVISIBLE, so it keeps its
        // space in the layout.
        catchupIconView.visibility =
            if ((item.channel.period?.duration ?: 0) != 0) View.VISIBLE else View.INVISIBLE
        eventLabelView.apply {
            item.currentEvent.let {
                if (it != null) {
                    // E.g. an event starting at 20:00 named "News" shows "20:00 News".
                    text = "${timeFormat.format(it.startDate)} ${it.name}"
                } else {
                    // A missing event reads as unavailable only when the item says so; otherwise
                    // it is treated as still loading.
                    if (item.scheduleUnavailable) {
                        setText(R.string.schedule_unavailable)
                    } else {
                        setText(R.string.loading_data)
                    }
                }
            }
        }
        // The preview is shown on every bind; only onPlayerStarted hides it again.
        previewView.visibility = View.VISIBLE
        // Playback starts only when a source exists and the card currently has focus; every other
        // case stops the player.
        item.playbackSource?.also {
            if (itemView.isFocused)
                playerView.play(it, item.channel.id)
            else {
                playerView.stop()
            }
        } ?: playerView.stop()

        MarkerBinder.bind(item.channel.marker, markerView)
    }

    // Stopping first keeps a recycled card from playing for the previous channel.
    override fun unbind() {
        playerView.stop()
        super.unbind()
    }

    init {
        CardFocusHelper(
            itemView,
            focusedScale = 1.05f,
            onFocusChanged = this::handleFocusChange
        )

        ViewUtils.setTransitionName(logoView, "logo")

        // onPlayerStopped restores the preview from currentItem, or clears it when nothing is
        // bound; onPlayerStarted hides the preview and drops its image.
        playerView.setListener(object : PlayerView.Listener {
            override fun onPlayerStopped() {
                previewView.setImageEntity(currentItem?.channel?.image)
                previewView.visibility = View.VISIBLE
            }

            override fun onPlayerStarted() {
                previewView.visibility = View.INVISIBLE
                previewView.setImageEntity(null)
            }
        })
    }

    // On focus gain, the item's identity is reported and the item is passed back to bindItem, so
    // the isFocused check in bind can now start playback. On focus loss, only the player is
    // stopped.
    private fun handleFocusChange(focused: Boolean) {
        if (focused) {
            currentItem?.let {
                onItemFocused(it.contentIdentity)
                bindItem(it)
            }
        } else {
            playerView.stop()
        }
    }
}
