/*
 * Wraps one loaded chunk of search results of a given kind as a titled segment row, with a more
 * card while the chunk has further pages.
 */
package com.talnemex.v3.items

import androidx.annotation.StringRes
import com.talnemex.R
import com.talnemex.app.TvApplication
import com.talnemex.incremental.list.ItemsChunk

/** One kind of search results (channels, movies ...) found for [query]. */
data class SearchResultSegmentItem(
    override val id: String,
    override val name: String?,
    override val items: List<Any>,
    override val hasMore: Boolean,
    val type: Type,
    val query: String?
) : SegmentItem {

    enum class Type(@StringRes val titleRes: Int) {
        CHANNELS(R.string.channels),
        MOVIES(R.string.movies),
        EVENTS(R.string.events),
        SERIES(R.string.series),
        AUDIOSHOWS(R.string.audioshows)
    }

    companion object {
        /**
         * The id is the lowercased kind name (MOVIES gives "movies"); null items are dropped, and
         * hasMore holds while the chunk has next-page params.
         */
        fun create(chunk: ItemsChunk<*, *>, type: Type, query: String?) = SearchResultSegmentItem(
            type.name.toLowerCase(),
            TvApplication.getInstance().getString(type.titleRes),
            chunk.items.filterNotNull(),
            chunk.nextChunkParams != null,
            type,
            query
        )
    }
}
