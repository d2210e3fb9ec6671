/*
 * Shows a channel's name and logo with a favourite toggle. Taps call the supplied lambdas, and
 * bind shows the add or the remove icon according to the item's favourite flag.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ChannelDetailsHeaderItem
import com.talnemex.widgets.BaseImageView

class ChannelDetailsHeaderViewHolder(
        itemView: View,
        addToFavorites: () -> Unit,
        removeFromFavorites: () -> Unit
) : TypedViewHolder<ChannelDetailsHeaderItem>(itemView) {
    private val nameView: TextView = itemView.findViewById(R.id.name)
    private val logoView: BaseImageView = itemView.findViewById(R.id.logo)
    private val addToFavoritesView: ImageView = itemView.findViewById(R.id.addToFavorites)
    private val removeFromFavoritesView: ImageView = itemView.findViewById(R.id.removeFromFavorites)

    init {
        // The lambdas take no arguments and this holder changes no state itself, so the icons
        // change only when the item is bound again.
        addToFavoritesView.setOnClickListener { addToFavorites() }
        removeFromFavoritesView.setOnClickListener { removeFromFavorites() }
    }

    override fun bind(item: ChannelDetailsHeaderItem) {
        item.info.run {
            nameView.text = name
            logoView.setImageEntity(logo)
        }
        item.favorite.let {
            // True or false shows exactly one icon; the explicit comparisons hide both for any
            // other value.
            addToFavoritesView.setVisible(it == false)
            removeFromFavoritesView.setVisible(it == true)
        }
    }
}
