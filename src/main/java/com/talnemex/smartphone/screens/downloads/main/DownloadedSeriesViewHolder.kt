/*
 * Renders a downloaded series as a single row showing its preview, name and number of downloaded
 * episodes, plus the delete-selection mark. The progress ring and subtitle are hidden and the icon
 * is fixed to an arrow in init, because none of them depend on the bound series. Long presses
 * report the bound item's id through onLongClick, and clicks go to onItemClick through the base
 * class.
 */
package com.talnemex.smartphone.screens.downloads.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.DonutProgressNoText

class DownloadedSeriesViewHolder(
        itemView: View,
        private val onLongClick: (String) -> Unit,
        onItemClick: (WithDeleteMark<DownloadsScreenView.DownloadedItem.Series>) -> Unit
) : TypedViewHolder<WithDeleteMark<DownloadsScreenView.DownloadedItem.Series>>(itemView, onItemClick) {

    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)
    private val info = itemView.findViewById<TextView>(R.id.info)
    private val progress = itemView.findViewById<DonutProgressNoText>(R.id.downloadProgress)
    private val icon = itemView.findViewById<ImageView>(R.id.icon)
    private val deleteMark = itemView.findViewById<ImageView>(R.id.deleteMark)

    init {
        progress.setVisible(false)
        subtitle.setVisible(false)
        icon.setImageResource(R.drawable.right_bracket_arrow)
        itemView.setOnLongClickListener {
            item?.id?.let { onLongClick(it) }
            true
        }
    }

    override fun bind(item: WithDeleteMark<DownloadsScreenView.DownloadedItem.Series>) {
        // Uses the same mark rules as the other rows: null hides the mark, true fills the circle
        // and false leaves it empty.
        deleteMark.setVisible(item.markedToDelete != null)
        deleteMark.setImageResource(if (item.markedToDelete == true) R.drawable.ic_icon_check_circle else R.drawable.ic_icon_check_circle_empty)
        title.text = item.item.name
        preview.setImageEntity(item.item.preview)
        // The episode count fills the placeholder in the downloaded-episodes string.
        info.text = resources.getString(R.string.downloaded_number_or_episodes, item.item.downloadedEpisodesCount)
    }
}
