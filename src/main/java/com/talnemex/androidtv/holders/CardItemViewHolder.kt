package com.talnemex.androidtv.holders

import android.view.View
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.leanback.R
import com.talnemex.v3.items.CardItem2
import com.talnemex.widgets.BaseImageView

/** A match card in a row: picture, and the texts of the matches calendar's card (title, competitors, start). */
class CardItemViewHolder(
    itemView: View,
    transitionListener: ItemTransitionListener<in CardItem2>
) : DiffViewHolder<CardItem2>(itemView, transitionListener) {
    private val matchCard = MatchCardViewHolder(itemView)
    private val imageView: BaseImageView = itemView.findViewById(R.id.poster)

    init {
        CardFocusHelper(itemView)
    }

    override fun bind(item: CardItem2) {
        matchCard.bind(item)
        imageView.setImageEntity(item.image)
    }
}
