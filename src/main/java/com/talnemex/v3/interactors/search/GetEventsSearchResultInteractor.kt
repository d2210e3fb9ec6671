/*
 * Searches TV events for one page, then looks up each distinct channel of the results in the
 * channel details cache, one at a time, to fill each event's channel data before packing the page.
 */
package com.talnemex.v3.interactors.search

import com.talnemex.api.Api
import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.v3.items.ChannelDetailsInfoItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.params.PaginatedSearchParams
import rx.Observable
import rx.Single
import java.util.Date

/**
 * TV events whose titles hold the query, on the params' days (today without them), a page at a
 * time. Each event takes its channel's name, logo and catch-up period.
 */
class GetEventsSearchResultInteractor : GetChunkInteractor<PaginatedSearchParams, ProgramEventItem> {
    /**
     * Because of distinct(), ten events on three channels take three cache lookups; concatMap runs
     * them in order.
     */
    override fun interact(params: PaginatedSearchParams): Single<ItemsChunk<PaginatedSearchParams, ProgramEventItem>> =
        Api().searchEvents(params.query, params.startDate, params.endDate, params.pagination)
            .flatMap { dtos ->
                Observable.from(dtos.map { it.channelId }.distinct())
                    .concatMap { id -> ChannelsDetailsCache.getChannelDetails(id).map { it.info }.toObservable() }
                    .toList()
                    .toSingle()
                    .map { channels ->
                        val byId: Map<String, ChannelDetailsInfoItem> = channels.associateBy { it.id }
                        // One shared time, so all events are judged against the same moment.
                        val now = Date()
                        // Events whose channel id matches no returned channel info are dropped.
                        val items = dtos.mapNotNull { dto ->
                            byId[dto.channelId]?.let { channel ->
                                ProgramEventItem.fromDto(dto, emptyList(), channel.catchupPeriod, channel.name, channel.logo, now)
                            }
                        }
                        // Passes the server's event count as well as the kept items, which can be
                        // fewer.
                        params.toChunk(items, dtos.size)
                    }
            }
}
