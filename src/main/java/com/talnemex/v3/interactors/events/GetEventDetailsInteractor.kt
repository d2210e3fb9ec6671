/*
 * Builds the details of one event from its id. The cached item is emitted first, with its type
 * corrected against NTP time. It is emitted again each time the cached events of the same channel
 * and program arrive, now with its future and catch-up lists filled in.
 */
package com.talnemex.v3.interactors.events

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.LastLoadedChannelProgramEventsCache
import com.talnemex.cache.LastLoadedEventDetailsCache
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.items.EventDetailsItem
import com.talnemex.v3.items.EventType
import rx.Observable
import java.util.Date

class GetEventDetailsInteractor : ObservableInteractor<EventDetailsItem, String> {
    private val ntp = Ntp.getInstance(TvApplication.getInstance())

    override fun interact(params: String): Observable<EventDetailsItem> =
        LastLoadedEventDetailsCache.get(params).flatMapObservable { item ->
            val itemWithValidType = item.copyWithValidType(Date(ntp.currentTimeMillis))
            // The lookup key is the event's channel and program, so every event of that program is
            // scanned.
            LastLoadedChannelProgramEventsCache[
                LastLoadedChannelProgramEventsCache.Id(
                    itemWithValidType.info.channelId,
                    itemWithValidType.info.programId
                )
            ].toObservable()
                .map {
                    // futureEvents keeps the events whose isFuture is true, and catchupEvents
                    // keeps those of type CATCHUP.
                    itemWithValidType.copy(
                        futureEvents = it.filter { et -> et.isFuture },
                        catchupEvents = it.filter { et -> et.type == EventType.CATCHUP }
                    )
                }.startWith(itemWithValidType)
        }
}
