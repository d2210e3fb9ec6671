/*
 * Loads raw events for a channel over a time window. It resolves the region id, sends one
 * short-events request per day and merges the results. Each event is then converted with the
 * channel's catch-up blackout intervals, and events that fromDto maps to null are dropped.
 */
package com.talnemex.v3.interactors.events

import com.talnemex.api.Api
import com.talnemex.cache.BlackoutsCache
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.tv.guide.core.data.EventsParams
import com.talnemex.v3.dto.ProgramEventDto
import com.talnemex.v3.entities.RegionUidCache
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.RawEventItem
import rx.Single

class LoadEventsInteractor : SingleInteractor<List<RawEventItem>, EventsParams> {
    private val api = Api()

    override fun interact(params: EventsParams): Single<List<RawEventItem>> {
        // The first day comes from endsAfter and the last from startsBefore, and each day is
        // queried at its middleOfTheDay.
        val startDay = Day.fromTime(params.endsAfter)
        val endDay = Day.fromTime(params.startsBefore)
        val epgSingle = RegionUidCache
            .get()
            .flatMap { regionId ->
                Single.zip((startDay..endDay).toList().map { api.getShortEventsByDay(params.channelId, it.middleOfTheDay, regionId) }) {
                    val events = mutableListOf<ProgramEventDto>()
                    it.forEach {
                        events += it as List<ProgramEventDto>
                    }
                    // An event returned for more than one day is kept only once, by equality.
                    return@zip events.distinct()
                }
            }
        val blackoutsSingle = BlackoutsCache.getCatchupBlackoutIntervals(params.channelId)
        // Both sources must succeed, since an error in either fails the result.
        return Single.zip(epgSingle, blackoutsSingle) { epg, blackouts ->
            epg.mapNotNull { RawEventItem.fromDto(it, blackouts) }
        }
    }
}
