package com.talnemex.v3.interactors.search

import com.talnemex.api.Api
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.params.PaginatedSearchParams
import rx.Single

/** Movies whose names hold the query, within the params' production years, a page at a time. */
class GetMoviesSearchResultInteractor : GetChunkInteractor<PaginatedSearchParams, ShortMoviePosterItem> {
    override fun interact(params: PaginatedSearchParams): Single<ItemsChunk<PaginatedSearchParams, ShortMoviePosterItem>> =
        Api().searchMovies(params.query, params.startDate, params.endDate, params.pagination)
            .map { dtos -> params.toChunk(dtos.map { ShortMoviePosterItem.fromDto(it) }) }
}
