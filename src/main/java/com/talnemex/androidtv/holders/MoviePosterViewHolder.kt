/*
 * Binds a movie item's title, info line, poster, bookmark, catalog logo, background and marker
 * into a focusable card. The info line and the marker's transition name are chosen per item in
 * bind. The poster and logo transition names are fixed once in init. getTransitedViews reads the
 * same marker state, so the marker view joins a shared-element transition only when the bound item
 * has a marker. Focus reports the bound item through onItemFocused.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.talnemex.androidtv.background.BackgroundUtils
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.leanback.R
import com.talnemex.utils.DateUtils
import com.talnemex.v3.items.MarkerBinder
import com.talnemex.v3.items.ShortMovieItem
import com.talnemex.widgets.BaseImageView
import com.talnemex.utils.ViewUtils

/**
 * View holder to use with items of type [ShortMovieItem]
 */
class MoviePosterViewHolder<T : ShortMovieItem>(
    itemView: View,
    transitedItemClickListener: ItemTransitionListener<in T>,
    onItemFocused: (ShortMovieItem) -> Unit = {}
) : DiffViewHolder<T>(itemView, transitedItemClickListener) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val infoView: TextView = itemView.findViewById(R.id.info)
    private val posterView: BaseImageView = itemView.findViewById(R.id.poster)
    private val bookmarkIcon: ImageView = itemView.findViewById(R.id.bookmarkIcon)
    private val catalogLogoView: BaseImageView = itemView.findViewById(R.id.catalogLogo)
    private val markerView: TextView = itemView.findViewById(R.id.marker)

    // The marker view is included only when the bound item has a marker; with no item bound,
    // item?.marker is null, so it is left out as well.
    override fun getTransitedViews(): List<View> = listOfNotNull(
        posterView,
        catalogLogoView,
        markerView.takeIf { item?.marker != null })

    override fun bind(item: T) {
        titleView.text = item.name
        infoView.text = when {
            // The resource flag overrides the release date entirely, e.g. genres ["Drama",
            // "Comedy"] give "Drama, Comedy", and an empty genre list gives an empty line even
            // when a date exists.
            itemView.resources.getBoolean(R.bool.show_genre_instead_release_date) -> {
                item.genres.joinToString(", ")
            }
            item.releaseDate != null -> {
                // formatDate may yield null, which falls back to an empty line.
                DateUtils.formatDate(item.releaseDate) ?: ""
            }
            else -> ""
        }
        posterView.setImageEntity(item.poster)
        ViewUtils.setVisible(bookmarkIcon, item.favorite)
        BackgroundUtils.setBackground(itemView, item.background)
        catalogLogoView.setImageEntity(item.catalogLogo)
        ViewUtils.setVisible(catalogLogoView, item.catalogLogo != null)
        MarkerBinder.bind(item.marker, markerView)
        // With no marker the name becomes an empty string instead of "marker", which agrees with
        // getTransitedViews leaving the marker view out in that case.
        ViewUtils.setTransitionName(markerView, (if (item.marker != null) "marker" else null) ?: "")
    }


    init {
        val cardRoot: ConstraintLayout = itemView.findViewById(R.id.cardRoot)

        // Only gaining focus is reported, and only once an item has been bound.
        CardFocusHelper(itemView, onFocusChanged = { focused ->
            if (focused)
                item?.let {
                    onItemFocused(it)
                }
        })

        ViewUtils.setTransitionName(posterView, "poster")
        ViewUtils.setTransitionName(catalogLogoView, "catalogLogo")
    }
}
