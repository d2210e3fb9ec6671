/*
 * Binds a news item's nested details to a card: the preview into the poster image view, the title,
 * and the publication date into the info view. The transition listener is only passed on to
 * DiffViewHolder.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.leanback.R
import com.talnemex.utils.DateUtils
import com.talnemex.v3.items.NewsItem2
import com.talnemex.widgets.BaseImageView

/** A news card: picture, title and publication date. */
class NewsViewHolder(
    itemView: View,
    transitionListener: ItemTransitionListener<in NewsItem2>
) : DiffViewHolder<NewsItem2>(itemView, transitionListener) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val dateView: TextView = itemView.findViewById(R.id.info)
    private val imageView: BaseImageView = itemView.findViewById(R.id.poster)

    override fun bind(item: NewsItem2) {
        imageView.setImageEntity(item.details.preview)
        titleView.text = item.details.title
        // When the formatter returns null, the text becomes an empty string, which clears the
        // previous item's date.
        dateView.text = DateUtils.formatDate(item.details.publishedAt).orEmpty()
    }
}
