package com.talnemex.androidtv.holders

import android.view.View
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.leanback.R
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.WatchedItem

/**
 * Card for a watched movie with a delete button that takes it off the list. The card itself is
 * bound and opened as [WatchedMovieViewHolder] does.
 */
class WatchedMovieHolder(
        itemView: View,
        onItemClick: (ShortMoviePreviewItem) -> Unit,
        onDelete: (WatchedItem) -> Unit,
        isDeleteButtonVisible: Boolean = true
) : DiffViewHolder<WatchedItem.Movie>(itemView) {

    private val card = WatchedMovieViewHolder(itemView, onItemClick)

    init {
        itemView.findViewById<View>(R.id.deleteButton).run {
            setVisible(isDeleteButtonVisible)
            setOnClickListener { item?.let(onDelete) }
        }
    }

    override fun bind(item: WatchedItem.Movie) {
        card.bindItem(item)
    }
}
