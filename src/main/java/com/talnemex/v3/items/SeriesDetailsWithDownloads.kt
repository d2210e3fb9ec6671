package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.offline.DownloadInfo

/**
 * A series' details on the player screen with what is downloaded of it: the download of each downloaded
 * episode by episode id. What plays is the active episode.
 */
data class SeriesDetailsWithDownloads(
    val details: SeriesDetailsItem,
    val downloads: Map<String, DownloadInfo?> = emptyMap()
) : WithId, WithContentIdentity, WithPlayableContentInfo {

    override val id: String get() = details.id
    override val identity: ContentIdentity get() = details.identity
    val info: SeriesInfoItem get() = details.info
    val seasons: List<Season> get() = details.seasons

    override val playableInfo: PlayableContentInfo?
        get() = details.episodes.firstOrNull { it.isActive }?.playableInfo

    /** The same series with the episodes' watch progress (percent by episode id) and downloads (by episode id). */
    fun copyWithEpisodesWatchAndDownloadInfo(
        progresses: Map<String, Int>,
        downloads: Map<String, DownloadInfo?>
    ) = copy(
        details = details.copy(seasons = details.seasons.map { season ->
            season.copy(episodes = season.episodes.map { it.copy(progress = progresses[it.id] ?: 0) })
        }),
        downloads = downloads
    )

    companion object {
        fun from(series: SeriesDetailsItem) = SeriesDetailsWithDownloads(series)
    }
}
