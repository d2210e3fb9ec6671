/*
 * Binds a channel item to a card of logo, name, favourite star and marker. The logo view carries
 * the transition name "logo" and is the only view returned by getTransitedViews. The star's
 * visibility follows the item's favourite flag on each bind, and MarkerBinder fills the marker
 * text view.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.leanback.R
import com.talnemex.utils.ViewUtils
import com.talnemex.v3.items.MarkerBinder
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.widgets.BaseImageView

/** A channel's logo card with its name, favourite star and marker; the logo takes part in the opening transition. */
class ShortChannelViewHolder(
    itemView: View,
    transitionListener: ItemTransitionListener<in ShortChannelItem>?
) : DiffViewHolder<ShortChannelItem>(itemView, transitionListener) {
    private val logoView: BaseImageView = itemView.findViewById(R.id.logo)
    private val nameView: TextView = itemView.findViewById(R.id.name)
    private val favoritesStarView: ImageView = itemView.findViewById(R.id.favoritesStar)
    private val markerView: TextView = itemView.findViewById(R.id.marker)

    init {
        CardFocusHelper(itemView)
        ViewUtils.setTransitionName(logoView, "logo")
    }

    override fun getTransitedViews(): List<View> = listOf(logoView)

    override fun bind(item: ShortChannelItem) {
        // The channel's icon goes into the view named logo.
        logoView.setImageEntity(item.icon)
        nameView.text = item.name
        favoritesStarView.setVisible(item.favorite)
        MarkerBinder.bind(item.marker, markerView)
    }
}
