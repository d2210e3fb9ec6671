/*
 * Binds an EpisodeInfo to an episode card showing its title, number label, preview, catalog logo,
 * marker and watch progress. Clicks reach onItemClick through DiffViewHolder. Gaining focus
 * reports the currently bound item to onItemFocused. Progress shows as a donut for partial
 * viewing, a completed icon at 100, and a shadow behind whichever is shown.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.leanback.R
import com.talnemex.v3.items.EpisodeInfo
import com.talnemex.v3.items.MarkerBinder
import com.talnemex.widgets.BaseImageView
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setVisible

class SeriesDetailsEpisodeViewHolder(
        itemView: View,
        onItemClick: (EpisodeInfo) -> Unit,
        onItemFocused: (EpisodeInfo) -> Unit
) : DiffViewHolder<EpisodeInfo>(itemView, onClick = onItemClick) {

    private val titleView: TextView = itemView.findViewById(R.id.title)

    private val episodeNumberView: TextView = itemView.findViewById(R.id.episodeNumber)

    private val posterView: BaseImageView = itemView.findViewById(R.id.poster)

    init {
        itemView.findViewById<ConstraintLayout>(R.id.cardRoot)
    }
    private val catalogLogoView: BaseImageView = itemView.findViewById(R.id.catalogLogo)
    private val markerView: TextView = itemView.findViewById(R.id.marker)
    private val progressView: DonutProgress = itemView.findViewById(R.id.watchProgress)
    private val watchCompletedView: ImageView = itemView.findViewById(R.id.watchCompleted)

    private val progressShadowView: View = itemView.findViewById(R.id.progressShadow)

    init {
        // Sets up focus handling for the card view
        CardFocusHelper(itemView, onFocusChanged = { hasFocus ->
            if (hasFocus) item?.let { onItemFocused(it) }
        })
    }

    override fun bind(item: EpisodeInfo) {
        titleView.text = item.episode.name
        episodeNumberView.text = item.episode.numberLabel(episodeNumberView.context)
        posterView.setImageEntity(item.episode.preview)

        catalogLogoView.setImageEntity(item.episode.catalogLogo)

        MarkerBinder.bind(item.episode.marker, markerView)

        // Assigned even when the donut ends up hidden.
        progressView.progress = item.progress
        // Examples: 0 shows nothing, 45 shows only the donut, 100 shows only the completed icon,
        // and 120 shows neither and no shadow.
        progressView.setVisible(item.progress in PROGRESS_RANGE)
        watchCompletedView.setVisible(item.progress == 100)
        // Reads the visibility set on the two lines above, so it must stay after them.
        progressShadowView.setVisible(progressView.isVisible || watchCompletedView.isVisible)
    }

    private companion object {
        /**
         * Excludes 0 and 100 so the donut never appears together with the completed icon.
         */
        private val PROGRESS_RANGE = 1..99
    }
}
