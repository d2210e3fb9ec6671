/*
 * Shows one language option as a radio button whose label is the option's name and whose checked
 * state mirrors the selection flag.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.RadioButton

import com.talnemex.difflist.TypedViewHolder
import com.talnemex.v3.items.PlayerLanguageItem
import com.talnemex.v3.items.SelectableItem

class PlayerLanguageItemViewHolder(
    itemView: View,
    onItemClick: (SelectableItem<PlayerLanguageItem>) -> Unit
) : TypedViewHolder<SelectableItem<PlayerLanguageItem>>(itemView, onItemClick) {

    /**
     * The item view itself must be a RadioButton, or this cast throws when the holder is created.
     */
    private val button = itemView as RadioButton

    override fun bind(item: SelectableItem<PlayerLanguageItem>) {
        button.text = item.item.name
        button.isChecked = item.isSelected
    }
}
