/*
 * Holds one watch-history entry for either a movie or an episode item, each with its progress
 * percentage and last-update time.
 */
package com.talnemex.v3.items

import java.util.Date

sealed class WatchHistoryItem {

    /**
     * Declared here so callers can read progress without checking the subclass.
     */
    abstract val progressPercents: Int
    abstract val updatedAt: Date

    data class Movie(
            val item: ShortMoviePreviewItem,
            override val progressPercents: Int,
            override val updatedAt: Date
    ) : WatchHistoryItem()

    data class Episode(
            val item: ShortEpisodeItem,
            override val progressPercents: Int,
            override val updatedAt: Date
    ) : WatchHistoryItem()
}
