/*
 * Binds a short VOD item: name, an info line, poster, catalog and studio logos, and an optional
 * marker badge. The class is open and generic, and name and info are protected, so subclasses for
 * specific item types can build on bind.
 */
package com.talnemex.v3.viewholders

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.utils.UiDateHelper
import com.talnemex.v3.items.ShortVodItem
import com.talnemex.widgets.BaseImageView

open class VodViewHolder<T : ShortVodItem>(
        itemView: View,
        onItemClick: (T) -> Unit
) : TypedViewHolder<T>(itemView, onItemClick) {

    protected val name = itemView.findViewById<TextView>(R.id.name)
    protected val info = itemView.findViewById<TextView>(R.id.info)
    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val catalogLogo = itemView.findViewById<BaseImageView>(R.id.catalogLogo)
    private val studioLogo = itemView.findViewById<BaseImageView>(R.id.studioLogo)
    private val markerView = itemView.findViewById<TextView>(R.id.marker)

    override fun bind(item: T) {
        name.text = item.name

        // A boolean resource picks the info line: either the first genre, or the release date
        // formatted by UiDateHelper, falling back to an empty string when there is no date.
        info.text = if (resources.getBoolean(R.bool.show_genre_instead_release_date)) {
            item.firstGenre
        } else {
            item.releaseDate?.let { UiDateHelper.getFullDateWithYearAndMonthNumber(it) }.orEmpty()
        }

        preview.setImageEntity(item.poster)
        catalogLogo.setImageEntity(item.catalogLogo)
        studioLogo.setImageEntity(item.studioLogo)
        // Visibility is reset on every bind. When the marker is null only the visibility changes,
        // so the hidden badge keeps its old text and colors.
        markerView.setVisible(item.marker != null)

        item.marker?.let {
            // Text, background and text color all come from resource ids carried by the marker.
            markerView.text = resources.getString(it.nameRes)
            markerView.setBackgroundResource(it.backgroundRes)
            markerView.setTextColor(ContextCompat.getColor(itemView.context, it.textColorRes))
        }
    }
}
