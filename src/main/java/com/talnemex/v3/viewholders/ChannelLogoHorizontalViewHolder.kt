/*
 * Binds a ShortChannelItem into a cell of a horizontal list. The favorite flag drives two image
 * views together, and the icon goes to the logo view. The three views are looked up once at
 * construction, so bind only writes to them and can run again each time the holder is recycled.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.ImageView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.widgets.BaseImageView

/**
 * View holder for [ShortChannelItem].
 * Used to show channel logo in a horizontal lists
 */
class ChannelLogoHorizontalViewHolder(itemView: View, onItemClick: (ShortChannelItem) -> Unit) : TypedViewHolder<ShortChannelItem>(itemView, onItemClick) {

    private val favoriteLabel = itemView.findViewById<ImageView>(R.id.favoriteLabel)
    private val favoriteLogoBackground = itemView.findViewById<ImageView>(R.id.favoriteLabelBackground)
    private val logo = itemView.findViewById<BaseImageView>(R.id.logo)

    override fun bind(item: ShortChannelItem) {
        favoriteLabel.setVisible(item.favorite)
        favoriteLogoBackground.setVisible(item.favorite)
        logo.setImageEntity(item.icon)
    }
}
