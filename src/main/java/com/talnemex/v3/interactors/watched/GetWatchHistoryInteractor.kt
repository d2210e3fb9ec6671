package com.talnemex.v3.interactors.watched

import com.talnemex.api.Api
import com.talnemex.api.ApiUser
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.v3.dto.WatchProgressDto
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.WatchHistoryItem
import com.talnemex.v3.items.params.PaginationParams
import com.talnemex.v3.items.parseApiDate
import rx.Observable
import rx.Single
import java.util.Date

/**
 * A page of the movies and episodes the user started, the most recently watched first, each with how
 * far it was watched and when. A page shorter than asked for is the last one.
 */
class GetWatchHistoryInteractor : GetChunkInteractor<PaginationParams, WatchHistoryItem> {

    override fun interact(params: PaginationParams): Single<ItemsChunk<PaginationParams, WatchHistoryItem>> =
        ApiUser().watchHistory(params.offset, params.size).flatMap { progresses ->
            Observable.from(progresses)
                .concatMapEager { load(it).toObservable() }
                .filter { it != null }
                .map { it!! }
                .toList()
                .toSingle()
                .map { items -> ItemsChunk(items, params.next().takeIf { progresses.size >= params.size }) }
        }

    /** The movie or the episode the progress is of; null for any other kind. */
    private fun load(dto: WatchProgressDto): Single<WatchHistoryItem?> {
        val percents = if (dto.duration > 0) (dto.progress.toLong() * 100 / dto.duration).toInt().coerceIn(0, 100) else 0
        val updatedAt = parseApiDate(dto.updatedAt) ?: Date(0)
        return when {
            dto.resourceType?.startsWith("movie") == true -> Api().getMovieDetails(dto.resourceId)
                .map<WatchHistoryItem?> { WatchHistoryItem.Movie(ShortMoviePreviewItem.fromDto(it), percents, updatedAt) }
            dto.resourceType?.startsWith("episode") == true -> Api().getSeriesDetailsByEpisode(dto.resourceId)
                .map<WatchHistoryItem?> { series ->
                    series.seasons.orEmpty().flatMap { it.episodes.orEmpty() }.firstOrNull { it.id == dto.resourceId }
                        ?.let { WatchHistoryItem.Episode(ShortEpisodeItem.fromDto(it, series), percents, updatedAt) }
                }
            else -> Single.just(null)
        }
    }
}
