package com.talnemex.v3.interactors.series

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.items.params.VodParams
import rx.Single

/** A page of series (by [VodParams] offset and limit), narrowed by the filters' genres, languages and countries. */
class GetSeriesInteractor(private val api: Api = Api()) : SingleInteractor<List<ShortSeriesPosterItem>, VodParams> {
    override fun interact(params: VodParams): Single<List<ShortSeriesPosterItem>> =
        api.getSeries(params.offset, params.limit, params.filters)
            .map { list -> list.map { ShortSeriesPosterItem.fromDto(it) } }
}
