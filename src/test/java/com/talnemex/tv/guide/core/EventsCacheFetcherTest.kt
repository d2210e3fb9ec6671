/*
 * Checks that EventsCacheFetcher asks its loader once per channel and stores the answers in
 * EventsCache, so a second fetch for the same time loads nothing. The loader records each
 * EventsParams it gets and answers with a single event named after the channel, spanning exactly
 * the window that was asked for.
 */
package com.talnemex.tv.guide.core

import com.talnemex.difflist.WithId
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.tv.guide.core.data.EventsParams
import org.junit.Assert.assertEquals
import org.junit.Test
import rx.Single
import java.util.Date
import java.util.concurrent.TimeUnit

class EventsCacheFetcherTest {
    private class Event(override val id: String, val start: Date, val end: Date) : WithId

    @Test
    fun loadsTheDayOfAChannelOnlyWhileNothingIsLoadedAroundTheTime() {
        val asked = mutableListOf<EventsParams>()
        val loader = object : SingleInteractor<List<Event>, EventsParams> {
            override fun interact(params: EventsParams): Single<List<Event>> {
                asked += params
                // The event starts at the request's endsAfter and ends at its startsBefore, so it
                // covers the whole requested window.
                return Single.just(listOf(Event("e-" + params.channelId, params.endsAfter, params.startsBefore)))
            }
        }
        val cache = EventsCache<Event>({ it.start }, { it.end })
        val now = System.currentTimeMillis()
        val day = TimeUnit.DAYS.toMillis(1)
        // The fetcher may load from two days before now to two days after it.
        val fetcher = EventsCacheFetcher(loader, cache, now - 2 * day, now + 2 * day)

        fetcher.fetchEventsAroundTime(listOf("a", "b"), Date(now))
        fetcher.fetchEventsAroundTime(listOf("a", "b"), Date(now))

        // Only the first call asks for anything: two requests, one per channel, in the given
        // order.
        assertEquals(listOf("a", "b"), asked.map { it.channelId })
        // The request's window starts at the start of today, as computed by
        // TvGuideUtils.getDayStartTime(0, now).
        assertEquals(TvGuideUtils.getDayStartTime(0, now), asked[0].endsAfter.time)
        assertEquals(listOf("e-a"), cache.getEvents("a", now).map { it.id })
    }
}
