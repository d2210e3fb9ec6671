/*
 * Fetches series details by id and maps the response into a series details item.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.items.SeriesDetailsItem

object LastLoadedSeriesDetailsCache : LastLoadedItemCache<SeriesDetailsItem, String>() {
    override fun load(id: String) = Api().getSeriesDetails(id).map { SeriesDetailsItem.fromDto(it) }
}
