/*
 * Binds a ShortChannelItem into a cell showing the logo, the name, a favorite flag and an optional
 * marker label. The views are found once at construction, and bind rewrites them on every recycle.
 */
package com.talnemex.v3.viewholders

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.widgets.BaseImageView

/**
 * View holder for [ShortChannelItem].
 * Used to show channel logo, name and marker
 */
class ChannelLogoViewHolder(itemView: View, onItemClick: (ShortChannelItem) -> Unit) : TypedViewHolder<ShortChannelItem>(itemView, onItemClick) {
    private val favoriteLabel: ImageView = itemView.findViewById(R.id.favoriteLabel)
    private val logo: BaseImageView = itemView.findViewById(R.id.logo)
    private val name: TextView = itemView.findViewById(R.id.name)
    private val markerView: TextView = itemView.findViewById(R.id.marker)

    override fun bind(item: ShortChannelItem) {
        favoriteLabel.setVisible(item.favorite)
        logo.setImageEntity(item.icon)
        name.text = item.name

        // The marker label's visibility follows whether a marker exists, but its text, background
        // and text color are set only when one does. A recycled cell therefore keeps the previous
        // marker's styling while the label is flagged as hidden.
        markerView.setVisible(item.marker != null)
        item.marker?.let { marker ->
            markerView.text = resources.getString(marker.nameRes)
            markerView.setBackgroundResource(marker.backgroundRes)
            markerView.setTextColor(ContextCompat.getColor(itemView.context, marker.textColorRes))
        }
    }
}
