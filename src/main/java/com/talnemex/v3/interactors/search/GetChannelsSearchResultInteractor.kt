/*
 * Runs a channel search for one page of results and turns the API's channel records into display
 * items, which the params' toChunk packs into a chunk.
 */
package com.talnemex.v3.interactors.search

import com.talnemex.api.Api
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.PaginatedSearchParams
import rx.Single

/** Channels whose names hold the query, a page at a time. */
class GetChannelsSearchResultInteractor : GetChunkInteractor<PaginatedSearchParams, ShortChannelItem> {
    /**
     * Passes the pagination object itself to the search call.
     */
    override fun interact(params: PaginatedSearchParams): Single<ItemsChunk<PaginatedSearchParams, ShortChannelItem>> =
        Api().searchChannels(params.query, params.pagination)
            .map { dtos -> params.toChunk(dtos.map { ShortChannelItem.fromDto(it) }) }
}
