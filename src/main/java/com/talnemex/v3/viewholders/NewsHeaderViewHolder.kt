/*
 * Shows a news section header with the collection's name and a More button that is visible only
 * when the header reports more items.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.NewsHeader
import com.talnemex.v3.items.ShortCollectionItem

class NewsHeaderViewHolder(
    itemView: View,
    onMoreClick: (ShortCollectionItem) -> Unit
) : TypedViewHolder<NewsHeader>(itemView) {
    private val title: TextView = itemView.findViewById(R.id.title)
    private val more: Button = itemView.findViewById(R.id.more)

    init {
        more.setOnClickListener {
            // Looked up at tap time, so the listener set once in init serves each later bind; with
            // no bound item nothing is reported.
            item?.let { item -> item.collection?.let { collection -> onMoreClick(collection) } }
        }
    }

    override fun bind(item: NewsHeader) {
        title.text = item.collection.name
        more.setVisible(item.hasMore)
    }
}
