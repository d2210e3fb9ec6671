package com.talnemex.androidtv.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.leanback.ViewIds
import com.talnemex.v3.items.SettingsPageItemBase

/** A card of the settings screen: its icon and title. */
class SettingsItemViewHolder(
    itemView: View,
    onClick: (SettingsPageItemBase) -> Unit
) : TypedViewHolder<SettingsPageItemBase>(itemView, onClick) {
    private val iconView: ImageView = itemView.findViewById(ViewIds.icon)
    private val titleView: TextView = itemView.findViewById(ViewIds.title)

    init {
        CardFocusHelper(itemView)
    }

    override fun bind(item: SettingsPageItemBase) {
        iconView.setImageDrawable(item.icon)
        titleView.text = item.title
    }
}
