/*
 * Binds a settings page entry to a card: its drawable icon and its title, with a CardFocusHelper
 * on the card. The click callback goes to TypedViewHolder and takes the entry.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.leanback.R
import com.talnemex.v3.items.SettingsPageItemBase

/** A card of the settings screen: its icon and title. */
class SettingsItemViewHolder(
    itemView: View,
    onClick: (SettingsPageItemBase) -> Unit
) : TypedViewHolder<SettingsPageItemBase>(itemView, onClick) {
    private val iconView: ImageView = itemView.findViewById(R.id.icon)
    private val titleView: TextView = itemView.findViewById(R.id.title)

    init {
        CardFocusHelper(itemView)
    }

    override fun bind(item: SettingsPageItemBase) {
        // The icon is a drawable set directly, so a null icon leaves the image view empty.
        iconView.setImageDrawable(item.icon)
        titleView.text = item.title
    }
}
