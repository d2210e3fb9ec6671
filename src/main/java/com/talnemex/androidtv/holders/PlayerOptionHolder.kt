package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.eventbasedplayer.state.PlayerBandwidth
import com.talnemex.leanback.R

/** A quality of the player's track selection: its name, marked while selected; a click picks it. */
class PlayerOptionHolder(
    itemView: View,
    onSelected: (PlayerBandwidth) -> Unit
) : TypedViewHolder<PlayerBandwidth>(itemView, onSelected) {
    private val titleView: TextView = itemView.findViewById(R.id.title)

    override fun bind(item: PlayerBandwidth) {
        titleView.text = item.name
        itemView.isSelected = item.selected
        itemView.isActivated = item.active
    }
}
