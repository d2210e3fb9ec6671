/*
 * Binds one downloadable series episode, wrapped in a selection holder, to a grid or list cell and
 * forwards cell clicks as the episode item. Each bind sets the preview, name, number label and
 * optional marker. It shows the selected overlay and border from the selection flag. The watched
 * percentage drives three indicators together, and the download state picks an icon, its tint and
 * a progress ring.
 */
package com.talnemex.v3.viewholders

import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.offline.DownloadInfo
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.downloads.series.DownloadsEpisode
import com.talnemex.v3.items.SelectableItem
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.widgets.BaseImageView

class SeriesDetailsEpisodeViewHolder(
    itemView: View,
    onItemClick: (ShortEpisodeItem) -> Unit
) : TypedViewHolder<SelectableItem<DownloadsEpisode>>(itemView) {
    private val selectedOverlay: View = itemView.findViewById(R.id.selectedOverlay)
    private val selectedBorder: View = itemView.findViewById(R.id.selectedBorder)
    private val previewView: BaseImageView = itemView.findViewById(R.id.preview)
    private val nameView: TextView = itemView.findViewById(R.id.name)
    private val numberView: TextView = itemView.findViewById(R.id.number)
    private val markerView: TextView = itemView.findViewById(R.id.marker)
    private val watchedOverlay: View = itemView.findViewById(R.id.watchedOverlay)
    private val watchProgress: DonutProgress = itemView.findViewById(R.id.watchProgress)
    private val watchCompleted: ImageView = itemView.findViewById(R.id.watchCompleted)
    private val downloadStateIcon: ImageView = itemView.findViewById(R.id.downloadStateIcon)
    private val downloadProgress: DonutProgress = itemView.findViewById(R.id.downloadProgress)

    init {
        // The bound item is read at click time, not captured here, so a recycled cell reports its
        // current episode; when no item is bound nothing is called.
        itemView.setOnClickListener { item?.item?.episode?.also(onItemClick) }
    }

    override fun bind(item: SelectableItem<DownloadsEpisode>) {
        val episode = item.item.episode

        previewView.setImageEntity(episode.preview)
        nameView.text = episode.name
        numberView.text = episode.numberLabel(itemView.context)

        // The marker is hidden when absent, and its text, background and colour are set only when
        // present.
        markerView.setVisible(episode.marker != null)

        episode.marker?.also {
            markerView.text = resources.getString(it.nameRes)
            markerView.setBackgroundResource(it.backgroundRes)
            markerView.setTextColor(ContextCompat.getColor(itemView.context, it.textColorRes))
        }

        selectedOverlay.setVisible(item.isSelected)
        selectedBorder.setVisible(item.isSelected)

        // The same percentage drives all indicators: 0 shows none of them, 50 shows the ring and
        // the overlay, and 100 hides the ring but shows the check and the overlay.
        watchProgress.progress = item.item.watchedPercents
        watchProgress.setVisible(item.item.watchedPercents in watchProgressVisibleInterval)
        watchCompleted.setVisible(item.item.watchedPercents == 100)
        watchedOverlay.setVisible(item.item.watchedPercents > 0)

        // A null download info gives a null state and so no icon. A completed download shows the
        // error icon when expired and the check otherwise.
        val iconResId = when (item.item.downloadInfo?.state) {
            DownloadInfo.State.WAITING, DownloadInfo.State.IN_PROGRESS -> R.drawable.ic_icon_downloading
            DownloadInfo.State.PAUSED, DownloadInfo.State.ERROR -> R.drawable.ic_icon_download_pause
            DownloadInfo.State.COMPLETED -> if (item.item.downloadInfo?.isExpired == true) R.drawable.ic_error_outline else R.drawable.ic_icon_check_circle
            null -> null
        }

        downloadStateIcon.setVisible(iconResId != null)
        if (iconResId != null) downloadStateIcon.setImageResource(iconResId)

        // The tint is set on every bind, even when the icon is hidden, so a recycled cell never
        // keeps the error colour from an earlier expired item.
        ImageViewCompat.setImageTintList(
            downloadStateIcon,
            ContextCompat.getColorStateList(
                context, if (iconResId == R.drawable.ic_error_outline) R.color.error_color
                else R.color.primary_text_color
            )
        )

        // The ring covers the same two states as the downloading icon, and its value falls back to
        // 0 when there is no download info.
        val downloadingProgress = item.item.downloadInfo?.state == DownloadInfo.State.IN_PROGRESS ||
                item.item.downloadInfo?.state == DownloadInfo.State.WAITING

        downloadProgress.setVisible(downloadingProgress)
        downloadProgress.progress = item.item.downloadInfo?.percentsDownloaded ?: 0
    }

    companion object {
        /**
         * The range is inclusive, so the ring is hidden at 0 and at 100, where the overlay and the
         * check already show the state.
         */
        private val watchProgressVisibleInterval = 1..99
    }
}
