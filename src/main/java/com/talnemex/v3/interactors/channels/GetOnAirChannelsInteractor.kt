/*
 * Fetches one page of channels, either one details request per given id or a single paged request,
 * zipped with the region uid. For each channel, it then fetches that day's events and picks the
 * one on air at NTP time. concatMap keeps the requests sequential, so the channel order is kept.
 * The next page's params are set only while more may remain.
 */
package com.talnemex.v3.interactors.channels

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.v3.dto.ChannelDetailsDto
import com.talnemex.v3.entities.RegionUidCache
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.ChannelsParams
import rx.Observable
import rx.Single
import java.util.Date

/**
 * A page of channels, each with the event on air on it now: the channels named by the params' ids in
 * their order, or all channels when no ids are given. A channel whose schedule fails to load is shown
 * with scheduleUnavailable.
 */
class GetOnAirChannelsInteractor : GetChunkInteractor<ChannelsParams, OnAirChannelItem> {
    /**
     * "Now" comes from this NTP clock instead of the device clock.
     */
    private val ntp = Ntp.getInstance(TvApplication.instance)

    override fun interact(params: ChannelsParams): Single<ItemsChunk<ChannelsParams, OnAirChannelItem>> {
        val page = params.pagination
        // Example: with 25 ids, offset 20 and size 10, only ids 20 to 24 are requested. A failing
        // details request fails the whole page.
        val channels: Single<List<ChannelDetailsDto>> = params.ids?.let { ids ->
            Observable.from(ids.drop(page.offset).take(page.size))
                .concatMap { Api().getChannelDetails(it).toObservable() }
                .toList()
                .toSingle()
        } ?: Api().getChannels(page.offset, page.size)
        return Single.zip(channels, RegionUidCache.get()) { list, regionUid -> list to regionUid }
            .flatMap { (list, regionUid) ->
                val now = Date(ntp.currentTimeMillis)
                Observable.from(list)
                    .concatMap { dto -> onAir(ShortChannelItem.fromDto(dto), regionUid, now).toObservable() }
                    .toList()
                    .toSingle()
                    .map { items ->
                        val hasNext = list.size >= page.size && (params.ids == null || params.ids.size > page.offset + page.size)
                        // With ids, both conditions must hold. Example: 25 ids, offset 20 and size
                        // 10 return 5 channels, so there is no next page. Without ids, a full page
                        // always asks for the next one.
                        ItemsChunk(items, if (hasNext) params.copy(pagination = page.next()) else null)
                    }
            }
    }

    /**
     * The event on air is the first one with start at or before now and end after now. If none
     * matches, current is null.
     */
    private fun onAir(channel: ShortChannelItem, regionUid: String?, now: Date): Single<OnAirChannelItem> =
        Api().getShortEventsByDay(channel.id, now, regionUid)
            .map<OnAirChannelItem> { events ->
                val current = events
                    .map { ProgramEventItem.fromDto(it, emptyList(), channel.catchupPeriod, channel.name, channel.icon, now) }
                    .firstOrNull { !it.startAt.after(now) && it.endAt.after(now) }
                // Only a failed events request is caught here; it gives the channel with
                // scheduleUnavailable set.
                OnAirChannelItem.fromChannel(channel, current)
            }
            .onErrorReturn { OnAirChannelItem.fromChannel(channel).copy(scheduleUnavailable = true) }
}
