/*
 * Shows one storage volume's usage: its name, used and total gigabytes, a two-layer bar, and this
 * app's downloads in megabytes. All of these are derived in bind from the StorageInfo byte counts,
 * with occupied space taken as total minus free.
 */
package com.talnemex.smartphone.screens.downloads.settings

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.offline.DownloadSize
import com.talnemex.offline.utils.StorageInfo
import com.talnemex.smartphone.R

class StorageInfoViewHolder(itemView: View) : TypedViewHolder<StorageInfo>(itemView) {

    private val storageName = itemView.findViewById<TextView>(R.id.storageName)
    private val usedSpaceLabel = itemView.findViewById<TextView>(R.id.usedSpaceLabel)
    private val totalSpaceLabel = itemView.findViewById<TextView>(R.id.totalSpaceLabel)
    private val usedSpaceProgress = itemView.findViewById<ProgressBar>(R.id.usedSpaceProgress)
    private val yourDownloadsHeader = itemView.findViewById<TextView>(R.id.yourDownloadsHeader)
    private val yourDownloadsLabel = itemView.findViewById<TextView>(R.id.yourDownloadsLabel)

    override fun bind(item: StorageInfo) {
        val occupiedSpace = DownloadSize.fromBytes(item.totalBytes - item.freeBytes)
        val totalSpace = DownloadSize.fromBytes(item.totalBytes)
        val usedByAppSpace = DownloadSize.fromBytes(item.usedByAppBytes)

        usedSpaceLabel.text = resources.getString(R.string.gigabytes, occupiedSpace.gb)
        totalSpaceLabel.text = resources.getString(R.string.gigabytes, totalSpace.gb)

        // A zero total would make the percentage divisions below throw, so the bar is emptied
        // instead.
        if (item.totalBytes == 0L) {
            usedSpaceProgress.progress = 0
            usedSpaceProgress.secondaryProgress = 0
        } else {
            // Percent of the volume used by the app, computed in Long with 100 applied first and
            // then truncated: 4 GB of 64 GB gives 6.
            usedSpaceProgress.progress = (100 * item.usedByAppBytes / item.totalBytes).toInt()
            // Percent occupied by anything: 48 GB used (16 GB free) of 64 GB gives 75, drawn
            // behind the app's share.
            usedSpaceProgress.secondaryProgress =
                (100 * (item.totalBytes - item.freeBytes) / item.totalBytes).toInt()
        }

        val storageNameRes = when (item.type) {
            StorageInfo.Type.EXTERNAL -> R.string.external_storage
            StorageInfo.Type.SD -> R.string.sd_card
            StorageInfo.Type.INTERNAL -> R.string.internal_storage
        }
        storageName.setText(storageNameRes)

        // The downloads header and label show only when the app's usage in mb is above zero.
        yourDownloadsLabel.setVisible(usedByAppSpace.mb > 0)
        yourDownloadsHeader.setVisible(usedByAppSpace.mb > 0)

        // The text is set even while the label is hidden.
        yourDownloadsLabel.text = resources.getString(R.string.megabytes, usedByAppSpace.mb)
    }
}
