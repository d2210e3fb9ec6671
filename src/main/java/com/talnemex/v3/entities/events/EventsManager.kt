/*
 * Serves per-channel programme guide data from one shared in-memory cache and loads whatever the
 * cache lacks. Current-event streams re-read the cache every minute at NTP time and turn each
 * channel's loaded interval into Loaded, Unavailable or Loading. They hand every channel that is
 * not ready to the fetcher, which works on the same cache instance. Interval queries find the
 * uncovered days, load each day in parallel, save the days into the cache, then read the cache
 * back and trim the result to the requested range.
 */
package com.talnemex.v3.entities.events

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.tv.guide.core.EventsCache
import com.talnemex.tv.guide.core.EventsCacheFetcher
import com.talnemex.tv.guide.core.data.EventsParams
import com.talnemex.tv.guide.core.data.Interval
import com.talnemex.tv.guide.core.data.IntervalWithEvents
import com.talnemex.utils.ConfigManager
import com.talnemex.utils.LogTv
import com.talnemex.v3.interactors.events.LoadEventsInteractor
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.EpgInfo
import com.talnemex.v3.items.RawEventItem
import java.util.Date
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Single

object EventsManager {
    private val loadEvents = LoadEventsInteractor()
    private val ntp = Ntp.getInstance(TvApplication.getInstance())
    val cache: EventsCache<RawEventItem> = EventsCache(
            eventStartTime = { it.startAt },
            eventEndTime = { it.endAt }
    )
    /**
     * The window is fixed once, when the object is first used: for example, backward 2 and forward
     * 3 on day D give the start of D-2 through the end of D+3.
     */
    val eventsFetcher: EventsCacheFetcher<RawEventItem> = run {
        val epgPageDaysBackward = ConfigManager.getInstance().config.epgPageDaysBackward
        val defaultDateRange = Day.fromTime(Date()).copyWithDaysOffset(-epgPageDaysBackward).startAt.time
        val defaultDaysToLoad = ConfigManager.getInstance().config.epgPageDaysForward
        val endBound = Day.fromTime(Date()).copyWithDaysOffset(defaultDaysToLoad).endAt.time
        EventsCacheFetcher(
                eventsLoader = loadEvents,
                cache = cache,
                defaultDateRange = defaultDateRange,
                endBound = endBound
        )
    }

    fun observeAndFetchCurrentEvents(channelsIds: List<String>): Observable<Map<String, EpgInfo>> =
            if (channelsIds.isEmpty()) {
                // Returns one empty map instead of starting the minute timer.
                Observable.just(emptyMap())
            } else {
                // Fires at once and then every minute; switchMap drops the previous minute's cache
                // subscription, so only the latest time is observed.
                Observable.interval(0, 1, TimeUnit.MINUTES)
                        .switchMap {
                            val now = Date(ntp.currentTimeMillis)
                            observeAndFetchEventsByTime(channelsIds, now)
                        }
            }

    fun observeAndFetchEventsByTime(
            channelsIds: List<String>,
            time: Date
    ): Observable<Map<String, EpgInfo>> = cache
            .observeLoadedIntervalsAroundTime(channelsIds, time)
            .map { it.mapValues { (_, interval) -> interval.getEpgInfo(time.time) } }
            .doOnNext { currentEvents ->
                val needToLoadEvents = channelsIds.filter {
                    // A missing entry or Loading means the cache has no interval covering this
                    // time; Unavailable channels are not fetched again.
                    val event = currentEvents[it]
                    event == null || event == EpgInfo.Loading
                }
                if (needToLoadEvents.isNotEmpty()) {
                    LogTv.d(this@EventsManager, "fetching channels current events")
                    // Runs as a side effect on each emission that still has uncovered channels, so
                    // the same channels can be requested again while a load is in progress.
                    eventsFetcher.fetchEventsAroundTime(needToLoadEvents, time)
                }
            }

    fun getOrLoadEventsByInterval(channelId: String, from: Date, to: Date): Single<List<RawEventItem>> {
        // Equal bounds are allowed.
        require(!to.before(from)) { "'to' should be greater or equal 'from'" }

        // Gaps are computed at subscription time, so they reflect the cache as it is then.
        return Single.fromCallable {
            // Days in the gaps between already loaded intervals within [from, to]
            var prevDay = from
            cache.getLoadedIntervals(channelId)
                    .sortedBy { it.start }
                    .flatMapTo(mutableListOf<Day>()) { interval ->
                        val coveredTo = prevDay
                        val intervalStart = Date(interval.start)
                        prevDay = Date(interval.end)
                        // For example, from on day 1 and a loaded interval starting on day 3 give
                        // the days from day 1 to day 3; an interval that starts at or before the
                        // covered point adds nothing.
                        if (coveredTo.before(intervalStart)) {
                            (Day.fromTime(coveredTo)..Day.fromTime(intervalStart)).toList()
                        } else {
                            emptyList()
                        }
                    }
                    .let {
                        // Adds the days after the last loaded interval up to to; distinct then
                        // removes boundary days shared by neighbouring ranges.
                        if (prevDay.before(to)) {
                            it + (Day.fromTime(prevDay)..Day.fromTime(to))
                        } else {
                            it
                        }
                    }
                    .distinct()
        }.flatMap { daysToLoad ->
            LogTv.d(this@EventsManager, "loading all channel events $daysToLoad")
            val loadFromNet = daysToLoad
                    .map { day ->
                        loadEvents.interact(EventsParams(day.startAt, day.endAt, channelId))
                                .map { events ->
                                    IntervalWithEvents(Interval(day.startAt.time, day.endAt.time), events)
                                }
                    }
            // With nothing to load, the chain goes straight to reading the cache.
            if (loadFromNet.isEmpty()) {
                Single.just(Unit)
            } else {
                Single.zip(loadFromNet) {
                    it.forEach {
                        // The zip function receives its results untyped, so each one is cast back.
                        val events = it as IntervalWithEvents<RawEventItem>
                        // Each day is saved as its own interval for the channel.
                        cache.saveEvents(channelId, events.interval, events.events)
                    }
                }
            }
        }.map { cache.getEvents(channelId, from.time) }
                .map { it.filter { it.startAt.before(to) && it.endAt.after(from) } }
    }

    /**
     * An interval that covers the time and has an event spanning it gives Loaded; an interval that
     * covers the time but has no such event gives Unavailable; no interval, or one that does not
     * cover the time, gives Loading.
     */
    internal fun IntervalWithEvents<RawEventItem>?.getEpgInfo(time: Long): EpgInfo =
            if (this != null && interval?.containsTime(time) == true) {
                val currentEvent = events
                        .firstOrNull { it.isCurrent(time) }
                if (currentEvent != null) {
                    EpgInfo.Loaded(currentEvent)
                } else {
                    EpgInfo.Unavailable
                }
            } else {
                EpgInfo.Loading
            }

    private fun RawEventItem.isCurrent(time: Long = ntp.currentTimeMillis): Boolean {
        // Both bounds are inclusive, so at a boundary between two events firstOrNull picks
        // whichever comes first in the list.
        return startAt.time <= time && endAt.time >= time
    }
}
