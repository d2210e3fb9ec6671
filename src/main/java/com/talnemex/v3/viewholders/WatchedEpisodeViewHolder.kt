/*
 * Renders one watched series episode in a list row. Bind copies the series name, an episode label,
 * three images and the watch progress from the item into views that are looked up once at
 * construction. The click callback is passed on to TypedViewHolder together with the view.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.WatchedItem
import com.talnemex.widgets.BaseImageView

class WatchedEpisodeViewHolder(itemView: View,
                               onItemClick: (item: WatchedItem.Episode) -> Unit
) : TypedViewHolder<WatchedItem.Episode>(itemView, onItemClick) {
    private val seriesName: TextView = itemView.findViewById(R.id.seriesName)
    private val preview: BaseImageView = itemView.findViewById(R.id.preview)
    private val catalogLogo: BaseImageView = itemView.findViewById(R.id.catalogLogo)
    private val studioLogo: BaseImageView = itemView.findViewById(R.id.studioLogo)
    private val watchProgress: DonutProgress = itemView.findViewById(R.id.watchProgress)
    private val episodeNumber: TextView = itemView.findViewById(R.id.episodeNumber)

    override fun bind(item: WatchedItem.Episode) {
        seriesName.text = item.item.seriesName
        // The label is built from the row's context on each bind rather than read as plain text.
        episodeNumber.text = item.item.numberLabel(itemView.context)
        preview.setImageEntity(item.item.preview)
        catalogLogo.setImageEntity(item.item.catalogLogo)
        studioLogo.setImageEntity(item.item.studioLogo)
        // Progress comes from the wrapper item, not the inner entity, and is passed on as a
        // percentage.
        watchProgress.setProgress(item.progressPercents)
    }
}
