package com.talnemex.v3.presenter

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.contract.ChannelsPage
import com.talnemex.v3.entities.RegionUidCache
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.ChannelsParams
import rx.Observable
import rx.Single
import java.util.Date

/**
 * The channels page: the events on air now (one a channel) and the channels, a page at a time; each
 * filter change loads both lists again from their first page.
 */
class ChannelsPagePresenter(predefinedFilter: ContentFilters = ContentFilters()) :
    MvpPresenter<ChannelsPage.View>(), ChannelsPage.Presenter {

    private val channelsPresenter = bindChild(ItemsListPresenter()) { channelsList }
    private val onAirPresenter = bindChild(ItemsListPresenter()) { currentEpgList }

    /** The filters the lists were last loaded with. */
    var lastFilter: ContentFilters = predefinedFilter
        private set

    init {
        bindChild(FilterPresenter(ContentType.CHANNELS, predefinedFilter) { applyFilter(it) }) { filter }
        applyFilter(predefinedFilter)
    }

    private fun applyFilter(filter: ContentFilters) {
        lastFilter = filter
        channelsPresenter.loadItems(ChannelChunks { Single.just(it) }, ChannelsParams(filter))
        onAirPresenter.loadItems(ChannelChunks { channels -> onAir(channels) }, ChannelsParams(filter))
    }

    /** The event on air on each channel now; a channel without one, or whose schedule fails, is left out. */
    private fun onAir(channels: List<ShortChannelItem>): Single<List<ProgramEventItem>> =
        RegionUidCache.get().flatMap { regionUid ->
            val now = Date(Ntp.getInstance(TvApplication.getInstance()).currentTimeMillis)
            Observable.from(channels).concatMap { channel ->
                Api().getShortEventsByDay(channel.id, now, regionUid)
                    .map { events ->
                        events.map { ProgramEventItem.fromDto(it, emptyList(), channel.catchupPeriod, channel.name, channel.icon, now) }
                            .filter { !it.startAt.after(now) && it.endAt.after(now) }
                    }
                    .onErrorReturn { emptyList() }
                    .toObservable()
            }.toList().toSingle().map { it.flatten() }
        }

    /** Pages of the channels, each page's channels turned into the list's items by [toItems]. */
    private class ChannelChunks<T : Any>(
        private val toItems: (List<ShortChannelItem>) -> Single<List<T>>
    ) : GetChunkInteractor<ChannelsParams, T> {
        override fun interact(params: ChannelsParams): Single<ItemsChunk<ChannelsParams, T>> {
            val page = params.pagination
            return Api().getChannels(page.offset, page.size, params.filter).flatMap { list ->
                val next = if (list.size >= page.size) params.copy(pagination = page.next()) else null
                toItems(list.map { ShortChannelItem.fromDto(it) }).map { ItemsChunk(it, next) }
            }
        }
    }
}
