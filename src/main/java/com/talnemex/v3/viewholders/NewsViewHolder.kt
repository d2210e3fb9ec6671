/*
 * Binds a news item row: preview image, title and a publication label, with item clicks handed to
 * TypedViewHolder through the optional onItemClick.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.smartphone.R
import com.talnemex.utils.UiDateHelper
import com.talnemex.v3.items.NewsItem
import com.talnemex.widgets.BaseImageView
import java.util.Date

class NewsViewHolder(
    itemView: View,
    onItemClick: ((NewsItem) -> Unit)?
) : TypedViewHolder<NewsItem>(itemView, onItemClick) {
    private val textView: TextView = itemView.findViewById(R.id.text)
    private val dateView: TextView = itemView.findViewById(R.id.date)
    private val imageView: BaseImageView = itemView.findViewById(R.id.image)

    override fun bind(item: NewsItem) {
        imageView.setImageEntity(item.preview)
        textView.text = item.title
        // A missing publication date passes null, so setTextOrHide gets no label.
        dateView.setTextOrHide(item.publishedAt?.let { makeDateLabel(it) })
    }

    private fun makeDateLabel(dateTime: Date): String {
        // Joins the day part, for which getFormattedDay is given R.string.today, and the time part
        // with a comma and space.
        return UiDateHelper.getFormattedDay(dateTime, context, R.string.today) + ", " + UiDateHelper.getFormattedTime(dateTime, context)
    }
}
