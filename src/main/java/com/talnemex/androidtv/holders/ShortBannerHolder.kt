/*
 * Binds a promo banner to a card of poster image and title. A CardFocusHelper is attached at
 * construction, and the click callback, which takes the banner item, goes to TypedViewHolder.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.leanback.R
import com.talnemex.v3.items.ShortBannerItem
import com.talnemex.widgets.BaseImageView

/** A promo banner card: its picture and title; a click opens its link. */
class ShortBannerHolder(itemView: View, onClick: (ShortBannerItem) -> Unit) : TypedViewHolder<ShortBannerItem>(itemView, onClick) {
    private val posterView: BaseImageView = itemView.findViewById(R.id.poster)
    private val titleView: TextView = itemView.findViewById(R.id.title)

    init {
        CardFocusHelper(itemView)
    }

    override fun bind(item: ShortBannerItem) {
        posterView.setImageEntity(item.poster)
        titleView.text = item.title
    }
}
