package com.talnemex.smartphone.features.downloads

import com.talnemex.offline.DownloadInfo

/** Downloaded content as the downloads table keeps it. */
sealed class DownloadItem {
    abstract val id: String
    abstract val info: DownloadInfo

    /** An episode of a series ([seriesId]). */
    data class Episode(
        override val id: String,
        override val info: DownloadInfo,
        val seriesId: String
    ) : DownloadItem()
}
