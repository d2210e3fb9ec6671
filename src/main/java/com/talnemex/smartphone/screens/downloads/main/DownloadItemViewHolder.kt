/*
 * Renders one download entry, a movie or an episode, together with its delete-selection mark and
 * its download status. bind handles the mark and passes the wrapped item to bindItem, which fills
 * the preview, title, subtitle, progress ring, state icon and status line from the item's
 * DownloadInfo. Long-pressing the row reports the bound item's id through onLongClick, while plain
 * clicks go to the base class with onItemClick.
 */
package com.talnemex.smartphone.screens.downloads.main

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.offline.DownloadErrorType
import com.talnemex.offline.DownloadInfo
import com.talnemex.offline.DownloadSize
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.DonutProgressNoText

class DownloadItemViewHolder<T : DownloadItem>(
        itemView: View,
        private val onLongClick: (String) -> Unit,
        onItemClick: ((WithDeleteMark<T>) -> Unit)?
) : TypedViewHolder<WithDeleteMark<T>>(itemView, onItemClick) {
    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)
    private val info = itemView.findViewById<TextView>(R.id.info)
    private val progress = itemView.findViewById<DonutProgressNoText>(R.id.downloadProgress)
    private val icon = itemView.findViewById<ImageView>(R.id.icon)
    private val deleteMark = itemView.findViewById<ImageView>(R.id.deleteMark)

    init {
        // Returning true consumes the long press. When no item is bound, the press is still
        // consumed but nothing is reported.
        itemView.setOnLongClickListener {
            item?.id?.let { onLongClick(it) }
            true
        }
    }

    private fun bindItem(item: DownloadItem) {
        preview.setImageEntity(item.preview)
        title.text = item.name
        // These when expressions are used as values and have no else branch, so each must cover
        // every subtype or state. Adding a new one will force an update here.
        subtitle.text = when (item) {
            is DownloadItem.Movie -> item.genre
            is DownloadItem.Episode -> item.seasonNumberWithEpisode(resources)
        }

        // The ring shows only while a download is queued or running. Paused, failed and completed
        // rows hide it.
        progress.setVisible(
                item.info.state == DownloadInfo.State.IN_PROGRESS
                        || item.info.state == DownloadInfo.State.WAITING
        )
        progress.setProgress(item.info.percentsDownloaded)

        // Failed downloads share the pause icon with paused ones.
        icon.setImageResource(when (item.info.state) {
            DownloadInfo.State.WAITING,
            DownloadInfo.State.IN_PROGRESS -> R.drawable.ic_icon_downloading
            DownloadInfo.State.COMPLETED -> R.drawable.ic_icon_check_circle
            DownloadInfo.State.ERROR,
            DownloadInfo.State.PAUSED -> R.drawable.ic_icon_download_pause
        })

        val stateRes = when (item.info.state) {
            DownloadInfo.State.WAITING -> R.string.waiting_download
            DownloadInfo.State.PAUSED -> R.string.paused_download
            DownloadInfo.State.IN_PROGRESS -> R.string.progress_download
            DownloadInfo.State.COMPLETED -> R.string.completed
            // Error types without their own message fall back to the generic download error text.
            DownloadInfo.State.ERROR -> {
                when (item.info.errorType) {
                    DownloadErrorType.CONTENT_UNAVAILABLE -> R.string.content_unavailable
                    DownloadErrorType.MEDIA_UNMOUNTED -> R.string.media_unmounted
                    DownloadErrorType.NOT_ENOUGH_SPACE -> R.string.not_enough_space
                    else -> R.string.download_error
                }
            }
        }

        val text1 = resources.getString(stateRes)
        val size = item.info.size
        // text2 is null when the size is unknown. In that case listOfNotNull drops it, and the
        // status line holds only the state text.
        val text2 = size?.let {
            // Scales the total by the percentage, dividing by 100 before multiplying. For example,
            // 2000 bytes at 40 percent gives 2000 / 100 * 40 = 800 bytes.
            val downloadedSize = DownloadSize.fromBytes(size.bytes / 100 * item.info.percentsDownloaded)
            resources.getString(R.string.downloaded_size_from_total, downloadedSize.format(resources), size.format(resources))
        }

        info.text = listOfNotNull(text1, text2).joinToString(" ")
        // Only the ERROR state colours the status line as an error.
        info.setTextColor(ContextCompat.getColor(context, when (item.info.state) {
            DownloadInfo.State.ERROR -> R.color.error_color
            else -> R.color.primary_text_color
        }))
    }

    override fun bind(item: WithDeleteMark<T>) {
        // A null markedToDelete hides the mark because no selection is in progress. True shows a
        // filled circle and false shows an empty one.
        deleteMark.setVisible(item.markedToDelete != null)
        deleteMark.setImageResource(if (item.markedToDelete == true) R.drawable.ic_icon_check_circle else R.drawable.ic_icon_check_circle_empty)
        bindItem(item.item)
    }
}
