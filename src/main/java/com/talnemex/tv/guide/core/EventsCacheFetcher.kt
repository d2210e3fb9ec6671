package com.talnemex.tv.guide.core

import com.talnemex.difflist.WithId
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.tv.guide.core.data.EventsParams
import com.talnemex.tv.guide.core.data.Interval
import java.util.Collections
import java.util.Date

/**
 * Loads into [cache] the events of the day around a time for the channels that have none loaded there,
 * within [defaultDateRange]..[endBound] (milliseconds). A channel's day is asked for once at a time; a failed
 * load is asked for again on the next fetch.
 */
class EventsCacheFetcher<TEvent : WithId>(
    private val eventsLoader: SingleInteractor<List<TEvent>, EventsParams>,
    private val cache: EventsCache<TEvent>,
    private val defaultDateRange: Long,
    private val endBound: Long
) {
    private val loading = Collections.synchronizedSet(HashSet<Pair<String, Long>>())

    fun fetchEventsAroundTime(channelsIds: List<String>, time: Date) {
        if (time.time < defaultDateRange || time.time >= endBound) return
        val start = maxOf(TvGuideUtils.getDayStartTime(0, time.time), defaultDateRange)
        val end = minOf(TvGuideUtils.getDayStartTime(1, time.time), endBound)
        channelsIds
            .filter { id -> cache.getChannelEventsAroundTime(id, time) == null && loading.add(id to start) }
            .forEach { id ->
                eventsLoader.interact(EventsParams(Date(start), Date(end), id))
                    .doAfterTerminate { loading.remove(id to start) }
                    .subscribe({ cache.saveEvents(id, Interval(start, end), it) }, {})
            }
    }
}
