package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.leanback.R
import com.talnemex.v3.items.SeasonItem
import com.talnemex.v3.items.SelectableItem

/** A season of the season picker: "Season 2" (or the season's own name), marked when it is the picked one. */
class SeasonViewHolder(
    itemView: View,
    onSeasonClick: (SeasonItem) -> Unit
) : TypedViewHolder<SelectableItem<*>>(itemView, { (it.item as? SeasonItem)?.let(onSeasonClick) }) {

    private val titleView: TextView = itemView.findViewById(R.id.title)

    init {
        itemView.isFocusable = true
    }

    override fun bind(item: SelectableItem<*>) {
        val season = item.item as? SeasonItem ?: return
        titleView.text = season.name?.takeIf { it.isNotBlank() }
            ?: "${titleView.context.getString(R.string.season)} ${season.number}"
        titleView.isSelected = item.isSelected
        itemView.isActivated = item.isSelected
    }
}
