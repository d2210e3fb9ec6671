/*
 * Builds the sorted list of program events for one channel and program. It waits for the region
 * uid, the channel's catch-up blackouts and the channel details, then fetches the short events and
 * maps each one into an item using the channel's catch-up period, name and logo.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.v3.entities.RegionUidCache
import com.talnemex.v3.items.ProgramEventItem
import rx.Single
import java.util.Date

object LastLoadedChannelProgramEventsCache : LastLoadedItemCache<List<ProgramEventItem>, LastLoadedChannelProgramEventsCache.Id>(){
    private val ntp = Ntp.getInstance(TvApplication.instance)
    override fun load(id: Id): Single<List<ProgramEventItem>> {
        val blackoutIntervals = BlackoutsCache.getCatchupBlackoutIntervals(id.channelId)
        val channelDetailsObs = ChannelsDetailsCache[id.channelId]
        // The zip combiner returns another Single, so the `flatMap { it }` at the end unwraps that
        // nested request into a single result.
        return Single.zip(
                RegionUidCache.get(),
                blackoutIntervals,
                channelDetailsObs
        ) { regionUid, blackouts, channel ->
            Api().getShortEventsByProgram(id.programId, id.channelId, regionUid)
                    .map {
                        // The time is read inside `map`, so it is taken when the response arrives
                        // rather than when `load` was called.
                        val now = Date(ntp.currentTimeMillis)
                        it.map { reminderDto -> ProgramEventItem.fromDto(reminderDto, blackouts, channel.info.catchupPeriod, channel.info.name, channel.info.logo, now) }.sortedBy { it.startAt.time }
                    }
        }.flatMap { it }
    }

    data class Id(val channelId: String, val programId: String)
}
