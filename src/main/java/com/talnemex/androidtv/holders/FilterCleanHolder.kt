package com.talnemex.androidtv.holders

import android.view.View
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.TypedViewHolder

/** The chip switching every filter off; enabled only while some filter is on. */
class FilterCleanHolder(itemView: View, onClick: (QuickFilterRowHolder.CleanFilterItem) -> Unit) :
    TypedViewHolder<QuickFilterRowHolder.CleanFilterItem>(itemView, onClick) {
    init {
        CardFocusHelper(itemView, focusedScale = 1.05f)
    }

    override fun bind(item: QuickFilterRowHolder.CleanFilterItem) {
        itemView.isEnabled = item.isEnabled
        itemView.isFocusable = item.isEnabled
    }
}
