package com.talnemex.v3.interactors.watched

import com.talnemex.api.Api
import com.talnemex.api.ApiUser
import com.talnemex.cache.WatchProgressCache
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.v3.dto.TypedItemDto
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.WatchedItem
import com.talnemex.v3.items.params.PaginationParams
import rx.Observable
import rx.Single

/**
 * A page of the movies and episodes the user started and may continue, the last watched first,
 * each with how far it was watched. A page shorter than asked for is the last one.
 */
class GetWatchedItemsInteractor : GetChunkInteractor<PaginationParams, WatchedItem> {

    override fun interact(params: PaginationParams): Single<ItemsChunk<PaginationParams, WatchedItem>> =
        ApiUser().continueWatching(params.offset, params.size).flatMap { started ->
            WatchProgressCache.getProgresses(started.map { it.id }).flatMap { progresses ->
                Observable.from(started)
                    .concatMapEager { load(it, progresses[it.id] ?: 0).toObservable() }
                    .filter { it != null }
                    .map { it!! }
                    .toList()
                    .toSingle()
            }.map { items -> ItemsChunk(items, params.next().takeIf { started.size >= params.size }) }
        }

    /** The movie or the episode named; null for any other kind of item. */
    private fun load(started: TypedItemDto, progress: Int): Single<WatchedItem?> = when {
        started.type?.startsWith("movie") == true -> Api().getMovieDetails(started.id)
            .map<WatchedItem?> { WatchedItem.Movie(ShortMoviePreviewItem.fromDto(it), progress) }
        started.type?.startsWith("episode") == true -> Api().getSeriesDetailsByEpisode(started.id)
            .map<WatchedItem?> { series ->
                series.seasons.orEmpty().flatMap { it.episodes.orEmpty() }.firstOrNull { it.id == started.id }
                    ?.let { WatchedItem.Episode(ShortEpisodeItem.fromDto(it, series), progress) }
            }
        else -> Single.just(null)
    }
}
