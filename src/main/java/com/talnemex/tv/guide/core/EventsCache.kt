/*
 * Keeps, for each channel, the time intervals that have been loaded together with their events,
 * and merges overlapping loads into one interval. saveEvents is the only method that writes to the
 * map. It widens the loaded interval to cover the events' own span, absorbs every cached interval
 * that overlaps it, then emits the channel id. Readers can query the map directly, or subscribe
 * through observeLoadedIntervalsAroundTime, which rebuilds its snapshot at subscription and after
 * each save for a requested channel.
 */
package com.talnemex.tv.guide.core

import com.talnemex.difflist.WithId
import com.talnemex.tv.guide.core.data.Interval
import com.talnemex.tv.guide.core.data.IntervalWithEvents
import rx.Observable
import rx.subjects.PublishSubject
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.min

class EventsCache<TEvent: WithId>(
    val eventStartTime: (TEvent) -> Date,
    val eventEndTime: (TEvent) -> Date
) {
    private val cache = ConcurrentHashMap<String, List<IntervalWithEvents<TEvent>>>()
    private val onEventsChangedForChannels = PublishSubject.create<String>()

    /**
     * An empty list yields Long.MIN_VALUE, so the maxOf in saveEvents falls back to the loaded
     * interval's end.
     */
    private fun eventsMaxEndTime(events: List<TEvent>): Long = events.maxWithOrNull { o1, o2 ->
        eventEndTime(o1).compareTo(eventEndTime(o2))
    }?.let { eventEndTime(it).time } ?: Long.MIN_VALUE

    /**
     * An empty list yields Long.MAX_VALUE, so the minOf in saveEvents keeps the loaded interval's
     * start.
     */
    private fun eventsMinStartTime(events: List<TEvent>): Long = events.minWithOrNull { o1, o2 ->
        eventStartTime(o1).compareTo(eventStartTime(o2))
    }?.let { eventStartTime(it).time } ?: Long.MAX_VALUE

    /**
     * Prefers an event covering selectedTime, with the start inclusive and the end exclusive.
     * Otherwise it picks the event whose start or end is closest: for events 10–20 and 30–40 at
     * time 24, the distances are 4 and 6, giving index 0. The result is null only for an empty
     * list.
     */
    fun findNearestEventPosition(events: List<TEvent>, selectedTime: Date): Int? {
        return events.withIndex()
            .firstOrNull { eventStartTime(it.value).time <= selectedTime.time && eventEndTime(it.value).time > selectedTime.time }
            ?.index
            ?: events.withIndex()
                .minByOrNull { min(abs(selectedTime.time - eventStartTime(it.value).time), abs(selectedTime.time - eventEndTime(it.value).time)) }
                ?.index
    }

    fun getAllLoadedEvents(channelId: String) = cache[channelId]?.flatMap { it.events } ?: emptyList()

    fun getChannelEventsAroundTime(id: String, time: Date): IntervalWithEvents<TEvent>? =
        cache[id]?.firstOrNull { it.interval.containsTime(time.time) }

    /** The loaded events of the channel that end after [time], in start order, over all its loaded intervals. */
    fun getEvents(channelId: String, time: Long) =
        getAllLoadedEvents(channelId).filter { eventEndTime(it).time > time }.sortedBy { eventStartTime(it) }

    fun getLoadedIntervals(channelId: String) = cache[channelId]?.map { it.interval } ?: emptyList()

    fun observeEventsAroundTime(
        channelsIds: List<String>,
        time: Date
    ): Observable<Map<String, List<TEvent>>> =
        observeLoadedIntervalsAroundTime(channelsIds, time)
            .map { it.mapValues { value -> value.value.events } }

    fun observeLoadedIntervalsAroundTime(
        channelsIds: List<String>,
        time: Date
    ): Observable<Map<String, IntervalWithEvents<TEvent>>> =
        onEventsChangedForChannels
            .onBackpressureLatest()
            .filter { it in channelsIds }
            .map { Unit }
            .startWith(Unit)
            .map {
                // Channels with no cached interval containing the time are left out of the map.
                channelsIds.mapNotNull { id -> getChannelEventsAroundTime(id, time)?.let { id to it } }
                    .toMap()
            }

    fun observeUpdatedChannelsIds(): Observable<String> = onEventsChangedForChannels

    fun saveEvents(channelId: String, loadedInInterval: Interval, events: List<TEvent>) {
        val existing = cache[channelId] ?: emptyList()
        val eventsMaxEndTime = eventsMaxEndTime(events)
        val eventsMinStartTime = eventsMinStartTime(events)
        // For a load of 100–200 with events spanning 90–250, the new interval becomes 90–250.
        val unitedEndTime = maxOf(loadedInInterval.end, eventsMaxEndTime)
        val unitedStartTime = minOf(loadedInInterval.start, eventsMinStartTime)

        val unionBefore = IntervalWithEvents(Interval(unitedStartTime, unitedEndTime), events)

        // Cached intervals overlapping the new one are merged with it into a single interval
        val merged = existing
            .filter { unionBefore.isIntersectWith(it) }
            .plus(unionBefore)

        val start = merged.minByOrNull { it.interval.start }?.interval?.start
            ?: unitedStartTime
        val end = merged.maxByOrNull { it.interval.end }?.interval?.end
            ?: unitedEndTime
        // Reversing puts the new events first, so distinctBy keeps the newer copy when ids repeat.
        val union = IntervalWithEvents(
            Interval(start, end),
            merged.asReversed().flatMap { it.events }
                .distinctBy { it.id }
                .sortedBy { eventStartTime(it) }
        )
        // Every overlapping interval is replaced by the single union, so the stored intervals do
        // not overlap one another.
        cache[channelId] = existing
            .minus(merged)
            .plus(union)
        // The id is emitted after the map write, so subscribers rereading the cache see the new
        // data.
        onEventsChangedForChannels.onNext(channelId)
    }
}
