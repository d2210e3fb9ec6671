package com.talnemex.androidtv.holders

import android.view.View
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.leanback.R
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.v3.items.WatchedItem

/**
 * Card for a watched episode with a delete button that takes it off the list. The card itself is
 * bound and opened as [WatchedEpisodeViewHolder] does.
 */
class WatchedSeriesHolder(
        itemView: View,
        onItemClick: (ShortEpisodeItem) -> Unit,
        onDelete: (WatchedItem) -> Unit,
        isDeleteButtonVisible: Boolean = true
) : DiffViewHolder<WatchedItem.Episode>(itemView) {

    private val card = WatchedEpisodeViewHolder(itemView, onItemClick)

    init {
        itemView.findViewById<View>(R.id.deleteButton).run {
            setVisible(isDeleteButtonVisible)
            setOnClickListener { item?.let(onDelete) }
        }
    }

    override fun bind(item: WatchedItem.Episode) {
        card.bindItem(item)
    }
}
