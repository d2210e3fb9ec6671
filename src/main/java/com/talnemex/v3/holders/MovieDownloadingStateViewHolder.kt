/*
 * Shows an active download as a row with a donut progress ring, a status icon and a text line.
 * Each of the three switches between a paused look and a downloading look based on the item's
 * paused flag.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.smartphone.R
import com.talnemex.v3.contracts.PlayerScreen

class MovieDownloadingStateViewHolder(
    itemView: View,
    onItemClick: ((PlayerScreen.DownloadState.Active) -> Unit)?
) : TypedViewHolder<PlayerScreen.DownloadState.Active>(itemView, onItemClick) {
    private val progress: DonutProgress = itemView.findViewById(R.id.progress)
    private val text: TextView = itemView.findViewById(R.id.text)
    private val icon: ImageView = itemView.findViewById(R.id.icon)

    override fun bind(item: PlayerScreen.DownloadState.Active) {
        // The percent is set even while paused, so the ring already holds the current value
        // whenever it becomes visible again.
        progress.progress = item.percent
        progress.setInvisible(item.paused)
        icon.setImageResource(if (item.paused) R.drawable.ic_icon_download_pause else R.drawable.ic_icon_downloading)
        // While downloading, the percent fills the string's placeholder (for example, 42 gives a
        // 42 percent label). While paused, the text leaves out the number.
        text.text = if (item.paused) {
            resources.getString(R.string.download_paused)
        } else {
            resources.getString(R.string.download_progress_percent, item.percent)
        }
    }
}
