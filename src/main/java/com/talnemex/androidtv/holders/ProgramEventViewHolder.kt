/*
 * Binds a program event to a card: preview, optional channel logo, name, subtitle, the air time
 * range and an on-air progress bar. It also sets the card background from the preview. The preview
 * view is named "preview" and is returned by getTransitedViews. Progress is computed from the wall
 * clock at bind time, so it shows the moment of binding and changes only on the next bind.
 */
package com.talnemex.androidtv.holders

import android.text.format.DateFormat
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.androidtv.background.BackgroundUtils
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.leanback.R
import com.talnemex.utils.ViewUtils
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.widgets.BaseImageView

/**
 * A program event of a channel's archive: its preview, name, subtitle, air time and, while it is on
 * air, how far it has run. The channel's logo shows only with showChannelLogo, as rows of one
 * channel don't need it.
 */
open class ProgramEventViewHolder(
    itemView: View,
    transitionListener: ItemTransitionListener<in ProgramEventItem>?,
    private val showChannelLogo: Boolean = false
) : DiffViewHolder<ProgramEventItem>(itemView, transitionListener) {
    private val previewView: BaseImageView = itemView.findViewById(R.id.preview)
    private val logoView: BaseImageView = itemView.findViewById(R.id.logo)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)
    private val timeView: TextView = itemView.findViewById(R.id.time)
    private val progressView: ProgressBar = itemView.findViewById(R.id.progress)
    /**
     * Follows the device's 12- or 24-hour setting, read once per holder when it is created.
     */
    private val timeFormat = DateFormat.getTimeFormat(itemView.context)

    init {
        CardFocusHelper(itemView)
        ViewUtils.setTransitionName(previewView, "preview")
    }

    override fun getTransitedViews(): List<View> = listOf(previewView)

    override fun bind(item: ProgramEventItem) {
        previewView.setImageEntity(item.preview)
        // Without showChannelLogo, null is passed even when the item has a logo, and the next line
        // hides the view.
        logoView.setImageEntity(if (showChannelLogo) item.channelLogo else null)
        logoView.setVisible(showChannelLogo && item.channelLogo != null)
        titleView.text = item.name
        subtitleView.text = item.subtitle
        subtitleView.setVisible(item.subtitle.isNotEmpty())
        timeView.text = "${timeFormat.format(item.startAt)} - ${timeFormat.format(item.endAt)}"
        val now = System.currentTimeMillis()
        // until excludes the end. For an event from 10:00 to 11:00, exactly 11:00 counts as off
        // air and hides the bar.
        val onAir = now in item.startAt.time until item.endAt.time
        progressView.setVisible(onAir)
        if (onAir) {
            // Both values are in milliseconds. A one-hour event gets max 3,600,000, and 15 minutes
            // in it gets progress 900,000, a quarter of the bar.
            progressView.max = (item.endAt.time - item.startAt.time).toInt()
            progressView.progress = (now - item.startAt.time).toInt()
        }
        BackgroundUtils.setBackground(itemView, item.preview)
    }
}
