/*
 * Binds one bottom-bar action to a row with an icon and a label. A tap first runs the callback
 * shared by the holder and then the action's own optional handler.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ActionsBottomBarState

class BottomBarActionViewHolder(itemView: View, onClick: () -> Unit) : TypedViewHolder<ActionsBottomBarState.Action>(itemView) {
    private val icon = itemView.findViewById<ImageView>(R.id.icon)
    private val text = itemView.findViewById<TextView>(R.id.text)

    init {
        itemView.setOnClickListener {
            onClick()
            item?.onClick?.invoke()
        }
    }

    override fun bind(item: ActionsBottomBarState.Action) {
        // A null icon resource clears the drawable, so a reused row never keeps the icon of a
        // previously bound action.
        item.iconRes?.let(icon::setImageResource) ?: icon.setImageDrawable(null)
        text.text = item.text
    }
}
