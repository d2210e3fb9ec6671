/*
 * Wraps a short episode item with its playable info, watched percentage and optional download info
 * for one row of the downloads list.
 */
package com.talnemex.smartphone.screens.downloads.series

import com.talnemex.difflist.WithId
import com.talnemex.offline.DownloadInfo
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.v3.items.WithContentIdentity
import com.talnemex.v3.items.WithPlayableContentInfo

data class DownloadsEpisode(
    val episode: ShortEpisodeItem,
    override val playableInfo: PlayableContentInfo,
    val watchedPercents: Int,
    val downloadInfo: DownloadInfo? = null
) : WithId, WithPlayableContentInfo, WithContentIdentity {
    /**
     * The id and identity come from the episode, so rows compare by episode.
     */
    override val id: String = episode.id
    override val identity: ContentIdentity = episode.identity
}
