/*
 * Tests two competition interactors against a local Server, with the REST provider initialised but
 * no sign-in. GetCompetitionEventsByChannelsAndDay is checked to keep only "cp1"'s events across
 * two channels, sorted by start time. GetCompetitionEventsCalendarInteractor is checked to give
 * "cp1"'s events on "ch2", and null when the given channels show none.
 */
package com.talnemex.v3.interactors.competition

import com.talnemex.api.ApiAuth
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.v3.items.CompetitionInfo
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.ShortChannelItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server
import java.util.Date

/** A competition's broadcasts are the events of its channels that the server marks with its id (Football Live, cp1, on ch2). */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class CompetitionEventsServerTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        // Only the REST provider is set up; these calls are made without signing in.
        ApiAuth.initRestProvider()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Only the id and name are filled; the other three fields are null.
     */
    private fun channel(id: String, name: String) = ShortChannelItem(id, name, null, null, null)

    @Test
    fun aDayOfSeveralChannelsKeepsOnlyTheCompetitionsEventsInTimeOrder() {
        // Today, competition "cp1", and channels "ch1" and "ch2" are used.
        val events = GetCompetitionEventsByChannelsAndDay(
            Day.fromTime(Date()), "cp1", listOf(channel("ch1", "First"), channel("ch2", "Sport"))
        ).interact(NoParams()).toBlocking().value()

        assertTrue(events.isNotEmpty())
        // Only "Football Live" is kept, and all of the kept events are on "Sport".
        assertEquals(setOf("Football Live"), events.map { it.name }.toSet())
        assertEquals(setOf("Sport"), events.map { it.channelName }.toSet())
        // The list must already be in startAt order.
        assertEquals(events.sortedBy { it.startAt }, events)
    }

    @Test
    fun aCalendarHasTheCompetitionsEventsAndIsNullWhenItsChannelsShowNone() {
        // The calendar looks one day forward and none back.
        val interactor = GetCompetitionEventsCalendarInteractor(GetCompetitionEventsCalendarInteractor.DaysLimit(forward = 1, backward = 0))
        // The dates run from the epoch to the largest Date, with channels "ch1" and "ch2".
        val withBroadcasts = CompetitionInfo("cp1", "City League", null, Date(0), Date(Long.MAX_VALUE), listOf("ch1", "ch2"))

        val calendar = interactor.interact(withBroadcasts).toBlocking().value()!!
        assertTrue(calendar.events.isNotEmpty())
        assertTrue(calendar.events.all { it.competitionId == "cp1" && it.channelId == "ch2" })

        // The same competition with only "ch3" is expected to give a null calendar.
        assertNull(interactor.interact(withBroadcasts.copy(channelsIds = listOf("ch3"))).toBlocking().value())
    }
}
