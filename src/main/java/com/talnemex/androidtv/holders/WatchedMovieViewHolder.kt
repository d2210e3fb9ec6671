/*
 * Binds a watched-movie entry, a WatchedItem.Movie wrapping a ShortMoviePreviewItem, to a card
 * with title, poster, favorite bookmark, catalog logo, marker and progress. The click handler
 * unwraps the inner movie before calling onItemClick. Unlike the episode card, the background
 * comes from the movie's separate background image rather than its poster.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.androidtv.background.BackgroundUtils
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.leanback.R
import com.talnemex.v3.items.MarkerBinder
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.WatchedItem
import com.talnemex.widgets.BaseImageView
import com.talnemex.kotlin.extensions.view.setVisible

class WatchedMovieViewHolder(
        itemView: View,
        onItemClick: (ShortMoviePreviewItem) -> Unit
) : DiffViewHolder<WatchedItem.Movie>(itemView, onClick = { onItemClick(it.item) }) {

    private val titleView: TextView = itemView.findViewById(R.id.title)

    private val posterView: BaseImageView = itemView.findViewById(R.id.poster)
    private val bookmarkIconView: ImageView = itemView.findViewById(R.id.bookmarkIcon)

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

    override fun bind(item: WatchedItem.Movie) {
        titleView.text = item.item.name
        posterView.setImageEntity(item.item.poster)
        // Icon visibility follows favorite on every bind, so a recycled card never keeps a
        // previous movie's bookmark.
        bookmarkIconView.setVisible(item.item.favorite)
        BackgroundUtils.setBackground(itemView, item.item.background)

        catalogLogoView.setImageEntity(item.item.catalogLogo)

        MarkerBinder.bind(item.item.marker, markerView)

        // progressPercents is assigned as is; this holder never hides the donut or shows a
        // completed state.
        progressView.progress = item.progressPercents
    }
}
