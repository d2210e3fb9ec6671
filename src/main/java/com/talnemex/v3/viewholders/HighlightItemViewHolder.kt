/*
 * Fills a list row for a match highlight with a preview image, a title, the match name and a date
 * line. The date view's leading icon is set once in init because it is the same for every item.
 * bind rewrites every image and text on each reuse of the holder.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setDrawablesResWithColor
import com.talnemex.smartphone.R
import com.talnemex.utils.UiDateHelper
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.widgets.BaseImageView

/**
 * [TypedViewHolder] for [MatchHighlightItem]
 */
class HighlightItemViewHolder(itemView: View, onItemClick: (MatchHighlightItem) -> Unit) :
    TypedViewHolder<MatchHighlightItem>(itemView, onItemClick) {
    private val preview: BaseImageView = itemView.findViewById(R.id.preview)
    private val name: TextView = itemView.findViewById(R.id.name)
    private val match: TextView = itemView.findViewById(R.id.match)
    private val date: TextView = itemView.findViewById(R.id.date)

    init {
        // Passes the date view's own text colors along with the catch-up icon, once per holder
        // rather than once per bind.
        date.setDrawablesResWithColor(R.drawable.ic_catchup, textColors = date.textColors)
    }

    override fun bind(item: MatchHighlightItem) {
        preview.setImageEntity(item.preview)
        name.text = item.title
        match.text = item.matchName
        // When matchStartAt is null the text becomes null, which clears any date left from an item
        // bound earlier.
        date.text = item.matchStartAt?.let { resources.getString(R.string.from_date, UiDateHelper.getDayOfMonth(it)) }
    }
}
