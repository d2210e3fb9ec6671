/*
 * Offers two ways to get series details: by episode id, which calls the API and fills the cache,
 * or by id from the cache.
 */
package com.talnemex.v3.interactors.series

import com.talnemex.cache.LastLoadedSeriesDetailsCache
import com.talnemex.v3.items.SeriesDetailsItem
import rx.Single

class GetSeriesInfoInteractor {
    private val getSeriesByEpisodeId = GetSeriesDetailsByEpisodeIdInteractor()

    fun getInfoByEpisodeId(episodeId: String): Single<SeriesDetailsItem> {
        return getSeriesByEpisodeId.interact(episodeId)
    }

    /**
     * No API request is made here; the result is whatever LastLoadedSeriesDetailsCache returns for
     * this id.
     */
    fun getInfoById(id: String): Single<SeriesDetailsItem> {
        return LastLoadedSeriesDetailsCache[id]
    }
}
