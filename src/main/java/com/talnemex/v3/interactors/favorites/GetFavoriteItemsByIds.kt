package com.talnemex.v3.interactors.favorites

import com.talnemex.api.Api
import com.talnemex.difflist.WithId
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.params.PaginatedByIdsParams
import rx.Observable
import rx.Single

/**
 * Loads one page of the ids' items, one request per id, keeping the ids' order. An id whose item
 * can no longer be loaded (removed from the catalogue) is left out.
 */
abstract class GetItemsByIdsInteractor<T : WithId> : GetChunkInteractor<PaginatedByIdsParams, T> {
    protected abstract fun load(id: String): Single<T>

    override fun interact(params: PaginatedByIdsParams): Single<ItemsChunk<PaginatedByIdsParams, T>> {
        val page = params.ids.drop(params.pagination.offset).take(params.pagination.size)
        val hasMore = params.ids.size > params.pagination.offset + page.size
        return Observable.from(page)
            .concatMap { id -> load(id).toObservable().onErrorResumeNext(Observable.empty()) }
            .toList()
            .toSingle()
            .map { ItemsChunk(it, if (hasMore) params.copy(pagination = params.pagination.next()) else null) }
    }
}

/** Favourite channels by their ids. */
class GetChannelsByIdsInteractor : GetItemsByIdsInteractor<ShortChannelItem>() {
    override fun load(id: String): Single<ShortChannelItem> = Api().getChannelDetails(id).map { ShortChannelItem.fromDto(it) }
}

/** Favourite movies by their ids. */
class GetMoviesByIdsInteractor : GetItemsByIdsInteractor<ShortMoviePosterItem>() {
    override fun load(id: String): Single<ShortMoviePosterItem> = Api().getMovieDetails(id).map { ShortMoviePosterItem.fromDto(it) }
}
