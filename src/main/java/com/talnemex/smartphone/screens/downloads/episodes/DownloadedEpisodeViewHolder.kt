/*
 * Binds one downloaded episode to a list row. It shows a tri-state delete mark, the preview, the
 * title and an expiry error icon. It also builds one info line from the size, the quality and the
 * days left, which turns red when the episode is expired or its renewal failed. A long press
 * passes the bound item's id to the caller's callback.
 */
package com.talnemex.smartphone.screens.downloads.episodes

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.smartphone.screens.downloads.main.WithDeleteMark
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.DonutProgressNoText

class DownloadedEpisodeViewHolder(
        itemView: View,
        onItemClick: (WithDeleteMark<DownloadItem.Episode>) -> Unit,
        onLongClick: (id: String) -> Unit
) : TypedViewHolder<WithDeleteMark<DownloadItem.Episode>>(itemView, onItemClick) {
    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)
    private val info = itemView.findViewById<TextView>(R.id.info)
    private val progress = itemView.findViewById<DonutProgressNoText>(R.id.downloadProgress)
    private val icon = itemView.findViewById<ImageView>(R.id.icon)
    private val deleteMark = itemView.findViewById<ImageView>(R.id.deleteMark)
    private val error = itemView.findViewById<ImageView>(R.id.error)

    /**
     * Subtitle, icon and progress stay hidden for this row type, and bind never shows them again.
     */
    init {
        subtitle.setVisible(false)
        icon.setVisible(false)
        progress.setVisible(false)

        // Uses the item bound at the time of the press, so nothing happens before the first bind.
        // The listener returns true, which consumes the long press.
        itemView.setOnLongClickListener {
            item?.id?.let(onLongClick)
            true
        }
    }

    override fun bind(item: WithDeleteMark<DownloadItem.Episode>) {
        val episode = item.item
        // A null markedToDelete means selection mode is off, so the mark is hidden. true shows a
        // filled check and false shows an empty one.
        deleteMark.setVisible(item.markedToDelete != null)
        deleteMark.setImageResource(if (item.markedToDelete == true) R.drawable.ic_icon_check_circle else R.drawable.ic_icon_check_circle_empty)
        preview.setImageEntity(episode.preview)
        title.text = episode.name
        error.setVisible(episode.info.isExpired)

        // A missing quality is shown as LOW, and missing days count as 0. Missing size becomes
        // empty text.
        val quality = episode.quality ?: DownloadQuality.LOW
        val qualityTitle = resources.getString(quality.shortTitleRes)

        val size = episode.info.size?.format(resources).orEmpty()

        val days = episode.remainedDaysRoundUp ?: 0

        // A failed renewal replaces the days-left text with an unavailability message.
        val remainedDays = if (episode.renewFailed) {
            resources.getString(R.string.content_unavailable)
        } else {
            resources.getString(R.string.days_left, days)
        }
        info.text = resources.getString(R.string.downloaded_item_size_quality_and_status, size, qualityTitle, remainedDays)
        info.setTextColor(ContextCompat.getColor(context, if (episode.info.isExpired || episode.renewFailed) R.color.error_color else R.color.primary_text_color))
    }
}
