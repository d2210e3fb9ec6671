/*
 * Puts watched movies and episodes under one sealed type, each with a progress percentage;
 * fromHistory builds one from a history entry by matching its subtype.
 */
package com.talnemex.v3.items

sealed class WatchedItem {
    abstract val progressPercents: Int

    data class Movie(
        val item: ShortMoviePreviewItem,
        override val progressPercents: Int
    ) : WatchedItem()

    data class Episode(
        val item: ShortEpisodeItem,
        override val progressPercents: Int
    ) : WatchedItem()

    companion object {
        /**
         * Each history case maps to the subtype of the same name and passes item and
         * progressPercents through unchanged.
         */
        fun fromHistory(item: WatchHistoryItem): WatchedItem = when (item) {
            is WatchHistoryItem.Episode -> WatchedItem.Episode(item.item, item.progressPercents)
            is WatchHistoryItem.Movie -> WatchedItem.Movie(item.item, item.progressPercents)
        }
    }
}
