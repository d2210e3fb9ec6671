package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.leanback.R

/** A quick filter's chip: its name, selected while the filter is on; a click toggles it. */
class FilterChipHolder(itemView: View, onClick: (CollectionFilter.Quick) -> Unit) : TypedViewHolder<CollectionFilter.Quick>(itemView, onClick) {
    private val titleView: TextView = itemView.findViewById(R.id.title)

    init {
        CardFocusHelper(itemView, focusedScale = 1.05f)
    }

    override fun bind(item: CollectionFilter.Quick) {
        titleView.text = item.name
        itemView.isSelected = item.isEnabled
    }
}
