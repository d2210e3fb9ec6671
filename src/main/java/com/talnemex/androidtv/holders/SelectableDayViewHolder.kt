package com.talnemex.androidtv.holders

import android.view.View
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.SelectableItem

/** A day of a days list that marks the chosen day as selected; a click gets the day. */
class SelectableDayViewHolder(itemView: View, onClick: (Day) -> Unit) :
    TypedViewHolder<SelectableItem<*>>(itemView, { onClick(it.item as Day) }) {
    private val dayHolder = DayViewHolder(itemView)

    override fun bind(item: SelectableItem<*>) {
        dayHolder.bind(item.item as Day)
        itemView.isSelected = item.isChecked
    }
}
