/*
 * Binds an options filter chip: its name, a count of picked options, and a selected state while
 * the filter is on. The title is the view shared with the transition when the chip opens its
 * options.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.leanback.R

/** An options filter's chip: its name and how many options are picked; a click opens its options, the title moving along. */
class FilterChipOptionsHolder(
    itemView: View,
    transitionListener: ItemTransitionListener<CollectionFilter.OptionsGroup>
) : DiffViewHolder<CollectionFilter.OptionsGroup>(itemView, transitionListener) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val countView: TextView = itemView.findViewById(R.id.info)

    init {
        CardFocusHelper(itemView, focusedScale = 1.05f)
    }

    /**
     * Only the title is listed, so it alone is shared with the screen that opens.
     */
    override fun getTransitedViews(): List<View> = listOf(titleView)

    override fun bind(item: CollectionFilter.OptionsGroup) {
        titleView.text = item.name
        // With 3 selected ids the count shows "3"; with none it is empty.
        countView.text = item.selectedIds.size.takeIf { it > 0 }?.toString().orEmpty()
        itemView.isSelected = item.isEnabled
    }
}
