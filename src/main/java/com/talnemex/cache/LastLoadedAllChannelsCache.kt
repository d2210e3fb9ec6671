package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.dto.ChannelDetailsDto
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ShortChannelItem
import rx.Observable
import rx.Single

/**
 * All the channels, loaded page by page, for the given favorite channel ids: the favorites first, in the
 * order of the ids, then the others in their own order, each marked favorite or not. The list of the last
 * favorite ids asked for is kept; other ids load the channels again.
 */
object LastLoadedAllChannelsCache : LastLoadedItemCache<List<OnAirChannelItem>, List<String>>() {
    private const val PAGE_SIZE = 100

    private fun loadPage(offset: Int): Observable<List<ChannelDetailsDto>> =
        Api().getChannels(offset, PAGE_SIZE).toObservable().concatMap { page ->
            if (page.size < PAGE_SIZE) Observable.just(page)
            else Observable.just(page).concatWith(loadPage(offset + PAGE_SIZE))
        }

    override fun load(id: List<String>): Single<List<OnAirChannelItem>> =
        loadPage(0)
            .concatMapIterable { it }
            .map { ShortChannelItem.fromDto(it) }
            .toList()
            .toSingle()
            .map { channels ->
                val favorites = id.mapNotNull { favoriteId -> channels.firstOrNull { it.id == favoriteId } }
                (favorites + channels.filterNot { it.id in id })
                    .map { OnAirChannelItem.fromChannel(it.copy(favorite = it.id in id)) }
            }
}
