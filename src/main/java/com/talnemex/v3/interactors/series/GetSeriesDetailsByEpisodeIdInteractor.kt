/*
 * Fetches series details by episode id from the API, maps them to a SeriesDetailsItem and stores
 * the result in LastLoadedSeriesDetailsCache.
 */
package com.talnemex.v3.interactors.series

import com.talnemex.api.Api
import com.talnemex.cache.LastLoadedSeriesDetailsCache
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.SeriesDetailsItem
import rx.Single

class GetSeriesDetailsByEpisodeIdInteractor : SingleInteractor<SeriesDetailsItem, String> {
    /**
     * The cache entry is keyed by the mapped item's id, not by the episode id passed in.
     */
    override fun interact(params: String): Single<SeriesDetailsItem> =
            Api().getSeriesDetailsByEpisode(params)
                    .map { SeriesDetailsItem.fromDto(it) }
                    .doOnSuccess { LastLoadedSeriesDetailsCache.putCache(it.id, it) }
}
