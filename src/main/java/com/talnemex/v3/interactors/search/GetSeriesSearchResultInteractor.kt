package com.talnemex.v3.interactors.search

import com.talnemex.api.Api
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.items.params.PaginatedSearchParams
import rx.Single

/** Series whose names hold the query, within the params' production years, a page at a time. */
class GetSeriesSearchResultInteractor : GetChunkInteractor<PaginatedSearchParams, ShortSeriesPosterItem> {
    override fun interact(params: PaginatedSearchParams): Single<ItemsChunk<PaginatedSearchParams, ShortSeriesPosterItem>> =
        Api().searchSeries(params.query, params.startDate, params.endDate, params.pagination)
            .map { dtos -> params.toChunk(dtos.map { ShortSeriesPosterItem.fromDto(it) }) }
}
