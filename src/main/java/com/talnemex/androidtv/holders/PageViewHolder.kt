package com.talnemex.androidtv.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.leanback.R
import com.talnemex.v3.items.PageItem

/**
 * A page of the main menu: its icon and name. Focusing it shows the page (onFocused); a click
 * moves on to the shown page (onClick).
 */
class PageViewHolder(
    itemView: View,
    onClick: () -> Unit,
    private val onFocused: (PageItem) -> Unit
) : TypedViewHolder<PageItem>(itemView, { onClick() }) {
    private val iconView: ImageView = itemView.findViewById(R.id.icon)
    private val nameView: TextView = itemView.findViewById(R.id.name)

    init {
        itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) item?.let(onFocused)
        }
    }

    override fun bind(item: PageItem) {
        nameView.text = item.name
        val iconRes = item.info.iconRes
        if (iconRes != 0) iconView.setImageResource(iconRes) else iconView.setImageDrawable(null)
        iconView.setVisible(iconRes != 0)
    }
}
