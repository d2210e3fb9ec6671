/*
 * Renders a finished movie download with its delete-selection mark, genre, expiry flag and a
 * status line of size, quality and remaining days. The progress ring and state icon are hidden
 * once in init and are never shown again, since a downloaded movie has no progress to display.
 * Long presses report the bound item's id through onLongClick, and clicks go to onItemClick
 * through the base class.
 */
package com.talnemex.smartphone.screens.downloads.main

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.DonutProgressNoText

class DownloadedMovieViewHolder(
        itemView: View,
        private val onLongClick: (String) -> Unit,
        onItemClick: (WithDeleteMark<DownloadsScreenView.DownloadedItem.Movie>) -> Unit
) : TypedViewHolder<WithDeleteMark<DownloadsScreenView.DownloadedItem.Movie>>(itemView, onItemClick) {

    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)
    private val info = itemView.findViewById<TextView>(R.id.info)
    private val progress = itemView.findViewById<DonutProgressNoText>(R.id.downloadProgress)
    private val icon = itemView.findViewById<ImageView>(R.id.icon)
    private val deleteMark = itemView.findViewById<ImageView>(R.id.deleteMark)
    private val error = itemView.findViewById<ImageView>(R.id.error)

    init {
        progress.setVisible(false)
        icon.setVisible(false)
        itemView.setOnLongClickListener {
            item?.id?.let { onLongClick(it) }
            true
        }
    }

    override fun bind(item: WithDeleteMark<DownloadsScreenView.DownloadedItem.Movie>) {
        // The movie sits two wrappers deep: first the delete-mark wrapper, then the
        // DownloadedItem.
        val content = item.item.item
        deleteMark.setVisible(item.markedToDelete != null)
        deleteMark.setImageResource(if (item.markedToDelete == true) R.drawable.ic_icon_check_circle else R.drawable.ic_icon_check_circle_empty)
        preview.setImageEntity(content.preview)
        title.text = content.name
        subtitle.text = content.genre
        error.setVisible(content.info.isExpired)
        // A missing quality is shown as LOW.
        val quality = content.quality ?: DownloadQuality.LOW
        val qualityRes = quality.shortTitleRes

        // An unknown size gives an empty size segment in the status string.
        val sizeText = content.info.size?.format(resources) ?: ""
        // Without a remaining-day count, the text reports zero days left.
        val daysText = content.remainedDaysRoundUp ?: 0
        // A failed renewal replaces the days-left text with the content-unavailable message.
        val daysLeftText = if (content.renewFailed) {
            resources.getString(R.string.content_unavailable)
        } else {
            resources.getString(R.string.days_left, daysText)
        }
        info.text = resources.getString(R.string.downloaded_item_size_quality_and_status, sizeText, resources.getString(qualityRes), daysLeftText)
        // Either expiry or a failed renewal turns the status line red. The error icon above
        // follows expiry alone.
        info.setTextColor(ContextCompat.getColor(context, if (content.info.isExpired || content.renewFailed) R.color.error_color else R.color.primary_text_color))
    }
}
