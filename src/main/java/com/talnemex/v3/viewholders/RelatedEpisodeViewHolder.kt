/*
 * Binds one related episode row: preview, name, number label and a watch-state display derived
 * from the watched percentage. A click hands the episode of the currently held item to the
 * callback given at construction. bind then decides which of three watch indicators show.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.EpisodeInfo
import com.talnemex.v3.items.ItemWithSelection
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.widgets.BaseImageView

class RelatedEpisodeViewHolder(itemView: View, onItemClick: (ShortEpisodeItem) -> Unit) : TypedViewHolder<ItemWithSelection<EpisodeInfo>>(itemView) {
    private val previewView = itemView.findViewById<BaseImageView>(R.id.preview)
    private val nameView = itemView.findViewById<TextView>(R.id.name)
    private val numberView = itemView.findViewById<TextView>(R.id.numberLabel)
    private val watchedOverlay = itemView.findViewById<View>(R.id.watchedOverlay)
    private val watchProgress = itemView.findViewById<DonutProgress>(R.id.watchProgress)
    private val watchCompleted = itemView.findViewById<ImageView>(R.id.watchCompleted)

    init {
        itemView.setOnClickListener {
            // The safe calls make a click with no held item do nothing, and the callback gets the
            // inner episode rather than the selection wrapper.
            item?.item?.episode?.let(onItemClick)
        }
    }

    override fun bind(item: ItemWithSelection<EpisodeInfo>) {
        val watchedItem = item.item
        val episode = watchedItem.episode
        previewView.setImageEntity(episode.preview)
        nameView.text = episode.name
        numberView.text = episode.numberLabel(numberView.context)
        watchProgress.progress = watchedItem.watchedPercents
        // At 0 percent nothing shows; at 50 the donut and the overlay show; at 100 the donut hides
        // and the check mark and the overlay show.
        watchProgress.isVisible = watchedItem.watchedPercents in watchProgressVisibleInterval
        watchCompleted.isVisible = watchedItem.watchedPercents == 100
        watchedOverlay.isVisible = watchedItem.watchedPercents > 0
    }

    companion object {
        /**
         * The donut appears only for a partly watched episode, never at 0 or at 100.
         */
        private val watchProgressVisibleInterval = 1..99
    }
}
