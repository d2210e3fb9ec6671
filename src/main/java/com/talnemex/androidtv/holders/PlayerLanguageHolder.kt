package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.leanback.R

/** An audio or subtitle language of the player's track selection, marked while selected; a click picks it. */
class PlayerLanguageHolder(
    itemView: View,
    onSelected: (PlayerLanguage) -> Unit
) : TypedViewHolder<PlayerLanguage>(itemView, onSelected) {
    private val titleView: TextView = itemView.findViewById(R.id.title)

    override fun bind(item: PlayerLanguage) {
        titleView.text = item.name
        itemView.isSelected = item.selected
    }
}
