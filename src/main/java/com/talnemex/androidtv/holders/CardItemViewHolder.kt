package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.leanback.ViewIds
import com.talnemex.v3.items.CardItem2
import com.talnemex.widgets.BaseImageView

/** A match card: picture, title and subtitle. */
class CardItemViewHolder(
    itemView: View,
    transitionListener: ItemTransitionListener<in CardItem2>
) : DiffViewHolder<CardItem2>(itemView, transitionListener) {
    private val titleView: TextView = itemView.findViewById(ViewIds.title)
    private val subtitleView: TextView = itemView.findViewById(ViewIds.info)
    private val imageView: BaseImageView = itemView.findViewById(ViewIds.poster)

    init {
        CardFocusHelper(itemView)
    }

    override fun bind(item: CardItem2) {
        titleView.text = item.title
        subtitleView.text = item.subtitle
        imageView.setImageEntity(item.image)
    }
}
