/*
 * Renders one watched movie in a list row and mirrors the episode holder, but with a single name
 * field and no episode label. Bind copies the name, the poster, two logos and the progress into
 * views that are found once at construction. The click callback is passed to TypedViewHolder.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.WatchedItem
import com.talnemex.widgets.BaseImageView

class WatchedMovieViewHolder(itemView: View,
                             onItemClick: (item: WatchedItem.Movie) -> Unit
) : TypedViewHolder<WatchedItem.Movie>(itemView, onItemClick) {
    private val name: TextView = itemView.findViewById(R.id.name)
    private val preview: BaseImageView = itemView.findViewById(R.id.preview)
    private val catalogLogo: BaseImageView = itemView.findViewById(R.id.catalogLogo)
    private val studioLogo: BaseImageView = itemView.findViewById(R.id.studioLogo)
    private val watchProgress: DonutProgress = itemView.findViewById(R.id.watchProgress)

    override fun bind(item: WatchedItem.Movie) {
        name.text = item.item.name
        // The movie's poster fills the view named preview.
        preview.setImageEntity(item.item.poster)
        catalogLogo.setImageEntity(item.item.catalogLogo)
        studioLogo.setImageEntity(item.item.studioLogo)
        watchProgress.setProgress(item.progressPercents)
    }
}
