/*
 * Builds a season row for the series downloads screen from a season item, turning each of its
 * episodes into a row model and attaching any download info found by episode id.
 */
package com.talnemex.smartphone.screens.downloads.series

import com.talnemex.difflist.WithId
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.v3.items.Season

data class DownloadsSeason(
    override val id: String,
    val number: Int,
    val episodes: List<DownloadsEpisode>,
    val hasEpisodesToDownload: Boolean
) : WithId {
    companion object {
        fun from(
            item: Season,
            downloads: Map<String, DownloadItem.Episode>? = null
        ): DownloadsSeason {
            // Episode order follows the season; an episode with a null map or no map entry gets
            // null download info and counts as downloadable.
            val episodes = item.episodes.map {
                DownloadsEpisode(
                    episode = it.episode,
                    playableInfo = it.playableInfo,
                    watchedPercents = it.progress,
                    downloadInfo = downloads?.get(it.id)?.info
                )
            }
            return DownloadsSeason(
                id = item.id,
                number = item.number,
                episodes = episodes,
                // Any episode without download info can still be downloaded
                hasEpisodesToDownload = episodes.any { it.downloadInfo == null }
            )
        }
    }
}
