package com.talnemex.smartphone.features.downloads

import android.content.res.Resources
import com.talnemex.difflist.WithId
import com.talnemex.offline.DownloadInfo
import com.talnemex.smartphone.R
import com.talnemex.v3.items.Image

/** Downloaded content as the downloads table keeps it. */
sealed class DownloadItem : WithId {
    abstract override val id: String
    abstract val info: DownloadInfo
    abstract val name: String
    abstract val preview: Image?
    /** The quality the file was made in; null when unknown. */
    abstract val quality: DownloadQuality?
    /** Whole days left to watch it, rounded up; null without a limit. */
    abstract val remainedDaysRoundUp: Int?
    /** The last renewal of the watch period was refused. */
    abstract val renewFailed: Boolean

    data class Movie(
        override val id: String,
        override val info: DownloadInfo,
        override val name: String,
        val genre: String?,
        override val preview: Image?,
        override val quality: DownloadQuality?,
        override val remainedDaysRoundUp: Int?,
        override val renewFailed: Boolean
    ) : DownloadItem()

    /** An episode of a series ([seriesId]). */
    data class Episode(
        override val id: String,
        override val info: DownloadInfo,
        val seriesId: String,
        override val name: String = "",
        val seriesTitle: String? = null,
        val seasonNumber: Int = 0,
        val episodeNumber: Int = 0,
        override val preview: Image? = null,
        override val quality: DownloadQuality? = null,
        override val remainedDaysRoundUp: Int? = null,
        override val renewFailed: Boolean = false
    ) : DownloadItem() {
        /** "Season 1 Episode 2". */
        fun seasonNumberWithEpisode(resources: Resources): String =
            resources.getString(R.string.season_number, seasonNumber.toString()) + " " +
                    resources.getString(R.string.episode) + " " + episodeNumber
    }
}
