/*
 * Binds one episode row on the series downloads screen: preview, name and number label come from
 * the episode, then a status icon and its tint are chosen from the download state. A circular
 * progress indicator appears only while a download is waiting or in progress.
 */
package com.talnemex.smartphone.screens.downloads.series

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
import com.talnemex.widgets.BaseImageView

class DownloadsEpisodeViewHolder(itemView: View, onItemClick: (item: DownloadsEpisode) -> Unit) :
    TypedViewHolder<DownloadsEpisode>(itemView, onItemClick) {
    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val icon = itemView.findViewById<ImageView>(R.id.icon)
    private val progress = itemView.findViewById<DonutProgress>(R.id.progress)
    private val name = itemView.findViewById<TextView>(R.id.name)
    private val number = itemView.findViewById<TextView>(R.id.number)

    override fun bind(item: DownloadsEpisode) {
        preview.setImageEntity(item.episode.preview)
        name.text = item.episode.name
        number.text = item.episode.numberLabel(number.context)
        // A missing downloadInfo gives a null state and the plain download icon; WAITING and
        // IN_PROGRESS share one icon, as do PAUSED and ERROR.
        val icRes = when (item.downloadInfo?.state) {
            null -> R.drawable.ic_icon_download
            DownloadInfo.State.WAITING,
            DownloadInfo.State.IN_PROGRESS -> R.drawable.ic_icon_downloading
            DownloadInfo.State.PAUSED,
            DownloadInfo.State.ERROR -> R.drawable.ic_icon_download_pause
            // The !! holds because a non-null state implies non-null downloadInfo; an expired
            // completed download shows the error icon instead of the check.
            DownloadInfo.State.COMPLETED -> if (item.downloadInfo!!.isExpired) {
                R.drawable.ic_error_outline
            } else {
                R.drawable.ic_icon_check_circle
            }
        }
        icon.setImageResource(icRes)
        // Tint follows the chosen icon, so only the expired-download icon is error-colored; all
        // others, including the ERROR state's pause icon, stay white.
        val colorRes = if (icRes == R.drawable.ic_error_outline) {
            R.color.error_color
        } else {
            R.color.white
        }
        ImageViewCompat.setImageTintList(
            icon,
            ContextCompat.getColorStateList(context, colorRes)
        )

        // Progress is only shown while the download is queued or running
        val progressPercents = item.downloadInfo?.percentsDownloaded?.takeIf {
            // For example, IN_PROGRESS at 40 percent gives 40 and a visible indicator, while
            // PAUSED at 40 gives null and hides it.
            item.downloadInfo!!.state == DownloadInfo.State.WAITING
                    || item.downloadInfo!!.state == DownloadInfo.State.IN_PROGRESS
        }
        progress.setVisible(progressPercents != null)
        // Progress is set to 0 whenever it is hidden, so the indicator never keeps an earlier
        // value.
        progress.setProgress(progressPercents ?: 0)
    }
}
