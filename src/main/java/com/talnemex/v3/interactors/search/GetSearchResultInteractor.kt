/*
 * Runs the channel, movie, series and event searches with the same paginated params and merges
 * their results into one chunk of segments. The four Singles are zipped, so the chunk is emitted
 * only after all of them succeed, and an error from any one fails the whole search.
 */
package com.talnemex.v3.interactors.search

import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.items.params.PaginatedSearchParams
import rx.Single

class GetSearchResultInteractor : GetChunkInteractor<PaginatedSearchParams, SearchResultSegmentItem> {
    private val getChannelsInteractor = GetChannelsSearchResultInteractor()
    private val getMoviesInteractor = GetMoviesSearchResultInteractor()
    private val getSeriesInteractor = GetSeriesSearchResultInteractor()
    private val getEventsInteractor = GetEventsSearchResultInteractor()

    /**
     * Segments are built in the order channels, events, movies, series, whatever the zip argument
     * order is. Segments with no items are dropped, so if every category is empty the chunk is
     * empty.
     */
    override fun interact(params: PaginatedSearchParams) = Single.zip(
            getChannelsInteractor.interact(params),
            getMoviesInteractor.interact(params),
            getSeriesInteractor.interact(params),
            getEventsInteractor.interact(params)
    ) { channels, movies, series, events ->
        ItemsChunk<PaginatedSearchParams, SearchResultSegmentItem>(arrayOf(
                SearchResultSegmentItem.create(channels, SearchResultSegmentItem.Type.CHANNELS, params.query),
                SearchResultSegmentItem.create(events, SearchResultSegmentItem.Type.EVENTS, params.query),
                SearchResultSegmentItem.create(movies, SearchResultSegmentItem.Type.MOVIES, params.query),
                SearchResultSegmentItem.create(series, SearchResultSegmentItem.Type.SERIES, params.query)
        ).filter { it.items.isNotEmpty() })
    }
}
