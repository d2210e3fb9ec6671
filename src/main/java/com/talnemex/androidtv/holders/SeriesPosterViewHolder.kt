/*
 * Binds any ShortVodItem subtype to a series card: title, first genre, poster, a bookmark icon for
 * favourites, a catalog logo, marker text, and a card background from the item's background image.
 * The poster view is named "poster" and is the one view returned by getTransitedViews. The
 * visibility of the bookmark and the catalog logo is set again on each bind, so recycled cards
 * don't keep them.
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
import com.talnemex.utils.ViewUtils
import com.talnemex.v3.items.MarkerBinder
import com.talnemex.v3.items.ShortVodItem
import com.talnemex.widgets.BaseImageView

/** A series card: poster, name, first genre, catalog logo and marker; the poster takes part in the opening transition. */
class SeriesPosterViewHolder<T : ShortVodItem>(
    itemView: View,
    transitedItemClickListener: ItemTransitionListener<in T>
) : DiffViewHolder<T>(itemView, transitedItemClickListener) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val infoView: TextView = itemView.findViewById(R.id.info)
    private val posterView: BaseImageView = itemView.findViewById(R.id.poster)
    private val bookmarkIcon: ImageView = itemView.findViewById(R.id.bookmarkIcon)
    private val catalogLogoView: BaseImageView = itemView.findViewById(R.id.catalogLogo)
    private val markerView: TextView = itemView.findViewById(R.id.marker)

    init {
        // The CardFocusHelper is created for its effect on the card view; the instance itself
        // isn't kept.
        CardFocusHelper(itemView)
        ViewUtils.setTransitionName(posterView, "poster")
    }

    override fun getTransitedViews(): List<View> = listOf(posterView)

    override fun bind(item: T) {
        titleView.text = item.name
        // A missing genre gives an empty string instead of keeping the previous card's genre.
        infoView.text = item.firstGenre.orEmpty()
        posterView.setImageEntity(item.poster)
        ViewUtils.setVisible(bookmarkIcon, item.favorite)
        BackgroundUtils.setBackground(itemView, item.background)
        catalogLogoView.setImageEntity(item.catalogLogo)
        ViewUtils.setVisible(catalogLogoView, item.catalogLogo != null)
        MarkerBinder.bind(item.marker, markerView)
    }
}
