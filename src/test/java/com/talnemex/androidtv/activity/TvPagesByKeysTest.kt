package com.talnemex.androidtv.activity

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.talnemex.PhoneTestSupport.signIn
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.texts
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.TvTestSupport.focusedTexts
import com.talnemex.TvTestSupport.key
import com.talnemex.TvTestSupport.keyTo
import com.talnemex.TvTestSupport.opened
import com.talnemex.TvTestSupport.tvStart
import com.talnemex.TvTestSupport.waitForValue
import com.talnemex.activity.DeeplinkStartActivity
import com.talnemex.difflist.DiffAdapter
import com.talnemex.leanback.ViewIds
import com.talnemex.v3.items.OnAirSelectableChannelItem
import com.talnemex.v3.items.ProgramEventItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server

/**
 * The main screen's pages as a user reaches them from the launcher with the remote's keys: the TV guide, movies and
 * series with their filters, collections (also by a link) and the matches row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvPagesByKeysTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        // The application's first requests went out before this server was up: the connection comes back. A remote,
        // not a touch screen.
        server = startServer()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    @After
    fun tearDown() = stop(server)

    private fun startMainScreen(): MainScreenActivity = tvStart().also { waitForTexts(it.findViewById(ViewIds.menuList)) { "Settings" in it } }

    private fun RecyclerView.items() = (adapter as DiffAdapter).let { a -> (0 until a.itemCount).map { a.getItem(it) } }

    @Test
    fun tvGuideListsTheChannelsAndTheSelectedChannelsProgrammesSignedOutAndIn() {
        for (signedIn in listOf(false, true)) {
            if (signedIn) signIn()
            val main = startMainScreen()
            keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "Series")
            key(main, KeyEvent.KEYCODE_DPAD_DOWN)
            val channels = waitForValue("channels, signed in: $signedIn") {
                main.findViewById<RecyclerView>(ViewIds.channelsList)?.items()?.filterIsInstance<OnAirSelectableChannelItem>()?.takeIf { it.isNotEmpty() }
            }
            assertEquals(listOf("First", "Sport", "Kids"), channels.map { it.channelItem.channel.name })
            val epg = main.findViewById<RecyclerView>(ViewIds.epg)
            waitForValue("programmes shown") {
                val names = epg.items().filterIsInstance<ProgramEventItem>().map { it.name }
                texts(epg).firstOrNull { it in names }
            }
        }
    }

    @Test
    fun theMenuGoesDownPastTheGuideWhoseChannelsAndProgrammesShowTogetherAndGoDown() {
        val main = startMainScreen()
        keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "Subscriptions")
        keyTo(main, KeyEvent.KEYCODE_DPAD_UP, "TV guide")
        val channels = waitForValue("channels list") { main.findViewById<RecyclerView>(ViewIds.channelsList) }
        val names = listOf("First", "Sport", "Kids")
        waitForTexts(channels) { it.containsAll(names) }.let { assertTrue(it.toString(), it.containsAll(names)) }
        val epg = main.findViewById<RecyclerView>(ViewIds.epg)
        waitForValue("programmes shown together") {
            epg.items().filterIsInstance<ProgramEventItem>().map { it.name }.let { all -> texts(epg).filter { it in all } }.takeIf { it.size > 1 }
        }
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        for (name in names) keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, name).also { assertEquals(listOf(name), focusedTexts(main).filter { it in names }) }
    }

    @Test
    fun moviesAndSeriesShowTheirCardsBelowTheirTitle() {
        val main = startMainScreen()
        for ((page, cards) in listOf("Movies" to listOf("The Long Road", "Night Train"), "Series" to listOf("City Lights"))) {
            keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, page)
            val list = waitForValue("$page list") { main.findViewById<RecyclerView>(ViewIds.list) }
            waitForTexts(list) { page in it && it.containsAll(cards) }.let { assertTrue(it.toString(), page in it && it.containsAll(cards)) }
        }
    }

    @Test
    fun collectionsOpenedByLinkListTheirItems() {
        startMainScreen()
        for ((link, items) in listOf("talnemex://collections/c1" to listOf("Popular", "The Long Road", "City Lights", "Night Train"),
            "talnemex://collections/c2" to listOf("Free channels", "First", "Kids"))) {
            Robolectric.buildActivity(DeeplinkStartActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
            waitForTexts(opened(CollectionDetailsActivity::class.java), *items.toTypedArray())
        }
    }

    @Test
    fun aCollectionLongerThanItsRowOpensWholeFromTheRowsLastCard() {
        val main = startMainScreen()
        waitForTexts(main, "Matches")
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "Red Lions  0")
        key(main, KeyEvent.KEYCODE_DPAD_DOWN)
        // The row shows 20 of the collection's 21 cards, then the card that opens it whole.
        keyTo(main, KeyEvent.KEYCODE_DPAD_RIGHT, "Show all")
        key(main, KeyEvent.KEYCODE_DPAD_CENTER)
        waitForTexts(opened(CollectionDetailsActivity::class.java), "Staff picks", "The Long Road", "Short film 18")
    }

    @Test
    fun theMatchesRowCardShowsTheMatchAndOpensItsDetails() {
        val main = startMainScreen()
        waitForTexts(main, "Matches")
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "Red Lions  0")
        assertTrue(focusedTexts(main).toString(), focusedTexts(main).containsAll(listOf("Red Lions  0", "Blue Eagles  0")))
        key(main, KeyEvent.KEYCODE_DPAD_CENTER)
        val details = opened(MatchDetailsActivity::class.java)
        val shown = waitForTexts(details, "Derby", "Red Lions", "Blue Eagles", "Derby: first half")
        assertFalse(shown.toString(), shown.any { "<" in it })
    }
}
