/*
 * Shows one profile entry in the main menu with its avatar and name, and passes the bound profile
 * item to onClick when the row is tapped.
 */
package com.talnemex.v3.adapters

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.contracts.MainMenu
import com.talnemex.widgets.AvatarView

class MenuProfileHolder(
        itemView: View,
        private val onClick: (MainMenu.Item.Profile) -> Unit
) : TypedViewHolder<MainMenu.Item.Profile>(itemView) {
    private val avatar = itemView.findViewById<AvatarView>(R.id.avatar)
    private val name = itemView.findViewById<TextView>(R.id.name)

    init {
        // Set once per holder; the item bound at click time is read, and a tap before any bind
        // does nothing.
        itemView.setOnClickListener { item?.let(onClick) }
    }

    override fun bind(item: MainMenu.Item.Profile) {
        avatar.setProfile(item.profile)
        name.text = item.profile.name
    }
}
