/*
 * Binds a watched-episode entry, a WatchedItem.Episode wrapping a ShortEpisodeItem, to a card with
 * title, number label, preview, catalog logo, marker and progress. The click handler unwraps the
 * inner episode before calling onItemClick. The card's background is set from the same preview
 * image used for the poster.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.androidtv.background.BackgroundUtils
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.leanback.R
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.v3.items.MarkerBinder
import com.talnemex.v3.items.WatchedItem
import com.talnemex.widgets.BaseImageView

class WatchedEpisodeViewHolder(
        itemView: View,
        onItemClick: (ShortEpisodeItem) -> Unit
) : DiffViewHolder<WatchedItem.Episode>(itemView, onClick = { onItemClick(it.item) }) {

    private val titleView: TextView = itemView.findViewById(R.id.title)

    private val episodeNumberView: TextView = itemView.findViewById(R.id.episodeNumber)

    private val posterView: BaseImageView = itemView.findViewById(R.id.poster)

    init {
        itemView.findViewById<ConstraintLayout>(R.id.cardRoot)
    }

    private val catalogLogoView: BaseImageView = itemView.findViewById(R.id.catalogLogo)
    private val markerView: TextView = itemView.findViewById(R.id.marker)
    private val progressView: DonutProgress = itemView.findViewById(R.id.watchProgress)

    init {
        // Sets up focus handling for the card view
        CardFocusHelper(itemView)
    }

    override fun bind(item: WatchedItem.Episode) {
        titleView.text = item.item.name
        episodeNumberView.text = item.item.numberLabel(episodeNumberView.context)
        posterView.setImageEntity(item.item.preview)
        // Reuses the preview image as the card background.
        BackgroundUtils.setBackground(itemView, item.item.preview)

        catalogLogoView.setImageEntity(item.item.catalogLogo)

        MarkerBinder.bind(item.item.marker, markerView)

        // progressPercents is assigned as is; this holder never toggles the donut's visibility.
        progressView.progress = item.progressPercents
    }
}
