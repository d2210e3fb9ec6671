package com.talnemex.androidtv.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ImageButton
import android.widget.ScrollView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.talnemex.activity.LauncherActivity
import com.talnemex.PhoneTestSupport.Pace
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.signIn
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.app
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.texts
import com.talnemex.PhoneTestSupport.useServer
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.TvTestSupport.assertFocusDrawnApart
import com.talnemex.TvTestSupport.assertShownApart
import com.talnemex.TvTestSupport.drawnColour
import com.talnemex.TvTestSupport.focusedDrawnWhole
import com.talnemex.TvTestSupport.focusedTexts
import com.talnemex.TvTestSupport.key
import com.talnemex.TvTestSupport.keyTo
import com.talnemex.TvTestSupport.opened
import com.talnemex.TvTestSupport.requestsTo
import com.talnemex.TvTestSupport.tvStart
import com.talnemex.TvTestSupport.userField
import com.talnemex.TvTestSupport.waitForValue
import com.talnemex.activity.DeeplinkStartActivity
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.leanback.R
import com.talnemex.utils.DateFormatHelper
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.OnAirSelectableChannelItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SelectableItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import com.google.gson.JsonObject
import server.Server
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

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

    private fun startMainScreen(): MainScreenActivity = tvStart().also { waitForTexts(it.findViewById(R.id.menuList)) { "Settings" in it } }

    /** The views [ids] of [activity] (inside [within]) one below another, the last one's top on the screen. */
    private fun assertOneBelowAnother(activity: Activity, vararg ids: Int, within: View = activity.window.decorView) {
        val rows = ids.map { id -> within.findViewById<View>(id).let { v -> IntArray(2).also { v.getLocationInWindow(it) }[1].let { it..it + v.height } } }
        assertTrue(rows.toString(), rows.zipWithNext().all { (a, b) -> a.last <= b.first } && rows.last().first in 0 until activity.window.decorView.height)
    }

    /** The row of the focused card of [activity] shows its title above its cards. */
    private fun assertFocusedRowTitledAbove(activity: Activity) = assertOneBelowAnother(activity, R.id.title, R.id.list,
        within = generateSequence(activity.window.decorView.findFocus().parent as View) { it.parent as? View }.first { it.id == R.id.list }.parent as View)

    /** DOWN until the focus is inside [id] of [activity], which then lies on the screen. */
    private fun downTo(activity: Activity, id: Int) {
        val view = activity.findViewById<View>(id)
        waitFor(Pace(10), { "no focus in $id, at ${focusedTexts(activity)}" }) { view.hasFocus().also { if (!it) key(activity, KeyEvent.KEYCODE_DPAD_DOWN) } }
        val y = IntArray(2).also { activity.window.decorView.findFocus().getLocationInWindow(it) }[1]
        assertTrue("$id at $y", y in 0 until activity.window.decorView.height)
    }

    /** Each orb [main] shows (search, the page's action) lies clear of every text of its page and of the other. */
    private fun assertShownOrbsClearOfThePage(main: Activity) {
        idle(500)
        val orbs = listOf(R.id.searchButton, R.id.filterButton).map { main.findViewById<View>(it) }.filter { it.isShown }
        assertShownApart(*orbs.toTypedArray())
        assertTrue("no orb shown", orbs.isNotEmpty())
        val texts = mutableListOf<TextView>()
        find(main.findViewById(R.id.content)) { if (it is TextView && it.isShown && it.text.isNotEmpty()) texts += it; false }
        for (orb in orbs) {
            val at = Rect().also { orb.getGlobalVisibleRect(it) }
            for (text in texts) Rect().takeIf { text.getGlobalVisibleRect(it) }?.let { assertFalse("${texts(orb)} $at over \"${text.text}\" $it", Rect.intersects(at, it)) }
        }
    }

    /** The page the last key opened: its class. */
    private fun openedName() = waitForValue("a page opened") { shadowOf(app).nextStartedActivity }.component!!.className

    /** The server started again on the seed as [edit] changes it. */
    private fun serveSeed(edit: (JsonObject) -> Unit) {
        val seed = Server.loadSeed(null).also(edit)
        stop(server)
        server = useServer(Server(seed, 60_000).also { it.start(0) })
    }

    /**
     * [walk] in a zone where it is now past noon. The stand-in's days start at local midnight with Football Live on
     * Sport and its events by programme cover that day: a past Football Live (12:00 AM) and later ones, whatever the
     * machine's clock.
     */
    private fun pastNoon(walk: () -> Unit) = at(12, walk)

    /** [walk] in a zone where it is now past [hour] o'clock (0: just after midnight). */
    private fun at(hour: Int, walk: () -> Unit) {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format((hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12)))
        try {
            walk()
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    private fun RecyclerView.items() = (adapter as DiffAdapter).let { a -> (0 until a.itemCount).map { a.getItem(it) } }

    @Test
    fun tvGuideListsTheChannelsAndTheSelectedChannelsProgrammesSignedOutAndIn() {
        for (signedIn in listOf(false, true)) {
            if (signedIn) signIn()
            val main = startMainScreen()
            keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "Series")
            key(main, KeyEvent.KEYCODE_DPAD_DOWN)
            val channels = waitForValue("channels, signed in: $signedIn") {
                main.findViewById<RecyclerView>(R.id.channelsList)?.items()?.filterIsInstance<OnAirSelectableChannelItem>()?.takeIf { it.isNotEmpty() }
            }
            assertEquals(listOf("First", "Sport", "Kids"), channels.map { it.channelItem.channel.name })
            val epg = main.findViewById<RecyclerView>(R.id.epg)
            waitForValue("programmes shown") {
                val names = epg.items().filterIsInstance<ProgramEventItem>().map { it.name }
                texts(epg).firstOrNull { it in names }
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theMenuGoesDownPastTheGuideWhoseChannelsAndProgrammesShowTogetherAndGoDown() = pastNoon {
        val main = startMainScreen()
        keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "Subscriptions")
        keyTo(main, KeyEvent.KEYCODE_DPAD_UP, "TV guide")
        /** The first drawn row of [list] without the focus (that shows [text]). */
        fun row(list: RecyclerView, text: String? = null) = list.children.first { !it.hasFocus() && it.getGlobalVisibleRect(Rect()) && (text == null || text in texts(it)) }
        // The focused menu entry, channel and programme are drawn unlike the others.
        assertFocusDrawnApart(main, row(main.findViewById(R.id.menuList), "Movies"))
        val channels = waitForValue("channels list") { main.findViewById<RecyclerView>(R.id.channelsList) }
        val names = listOf("First", "Sport", "Kids")
        waitForTexts(channels) { it.containsAll(names) }.let { assertTrue(it.toString(), it.containsAll(names)) }
        val epg = main.findViewById<RecyclerView>(R.id.epg)
        waitForValue("programmes shown together") {
            epg.items().filterIsInstance<ProgramEventItem>().map { it.name }.let { all -> texts(epg).filter { it in all } }.takeIf { it.size > 1 }
        }
        // The channels start below the preview, and the focused channel or programme stays on the screen.
        val previewBottom = (channels.parent as View).findViewById<View>(R.id.playerView).let { IntArray(2).also { l -> it.getLocationInWindow(l) }[1] + it.height }
        fun focusedOnScreen(top: Int) = main.window.decorView.findFocus().let { f ->
            IntArray(2).also { f.getLocationInWindow(it) }[1].let { y -> y >= top && y + f.height <= main.window.decorView.height }
        }
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        for (name in names) keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, name).also {
            assertEquals(listOf(name), focusedTexts(main).filter { it in names })
            assertTrue(name, focusedOnScreen(previewBottom))
        }
        assertFocusDrawnApart(main, row(channels, "First"))
        // DOWN on the last channel keeps it, UP goes back up the channels; RIGHT to a programme and LEFT back.
        key(main, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(listOf("Kids"), focusedTexts(main).filter { it in names })
        keyTo(main, KeyEvent.KEYCODE_DPAD_UP, "First")
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(focusedTexts(main).toString(), epg.hasFocus() && focusedOnScreen(0))
        assertFocusDrawnApart(main, row(epg))
        key(main, KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue(focusedTexts(main).toString(), channels.hasFocus())
        // A channel chosen after the first stands at its programme on now, which RIGHT focuses, as at open.
        for (name in listOf("Sport", "Kids")) {
            keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, name)
            val now = waitForValue("$name's programme on now, on the screen") {
                epg.items().indexOfFirst { it is ProgramEventItem && it.channelName == name && it.type == EventType.CURRENT }
                    .takeIf { it > 0 && epg.layoutManager!!.findViewByPosition(it)?.let { v -> IntArray(2).also { l -> v.getLocationInWindow(l) }[1]
                        .let { y -> y >= 0 && y + v.height <= main.window.decorView.height } } == true }
            }
            key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            assertEquals(focusedTexts(main).toString(), now, epg.getChildAdapterPosition(epg.findContainingItemView(main.window.decorView.findFocus())!!))
            key(main, KeyEvent.KEYCODE_DPAD_LEFT)
        }
        // DOWN to First's last programme leaves it focused at the list's bottom; the guide's end there
        // refreshes the day and asks for no day before.
        keyTo(main, KeyEvent.KEYCODE_DPAD_UP, "First")
        waitForTexts(epg) { "Morning News" in it }
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        val asked = requestsTo(server)
        val last = epg.items().indexOfLast { it is ProgramEventItem }
        fun focusedPosition() = epg.findContainingItemView(main.window.decorView.findFocus())?.let { epg.getChildAdapterPosition(it) }
        waitFor(Pace(), { "no focus on the last programme, at ${focusedTexts(main)}" }) {
            (focusedPosition() == last).also { if (!it) key(main, KeyEvent.KEYCODE_DPAD_DOWN) }
        }
        idle(1000)
        val day = { ago: Int -> SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() - ago * 24 * 3600_000L)) }
        assertTrue(asked.toString(), asked.any { "day_eq]=${day(0)}" in it } && asked.none { "day_eq]=${day(1)}" in it })
        assertEquals(focusedTexts(main).toString(), last, focusedPosition())
    }

    @Test
    fun justAfterMidnightRightFromAChannelFocusesItsProgrammeOnNowTheDaysFirst() = at(0) {
        // On First (with catch-up) and Sport the programme on now starts the day; the day before comes only
        // once the user is at the day's start, and leaves the programme on now focused where it is.
        val main = startMainScreen()
        keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "TV guide")
        waitForTexts(waitForValue("channels list") { main.findViewById<RecyclerView>(R.id.channelsList) }) { "Sport" in it }
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        val epg = main.findViewById<RecyclerView>(R.id.epg)
        fun focused() = epg.findContainingItemView(main.window.decorView.findFocus())?.let { epg.items()[epg.getChildAdapterPosition(it)] as ProgramEventItem }
        for (name in listOf("First", "Sport")) {
            // Sport's day may come before its empty start is laid out (a busy device).
            if (name == "First") keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, name) else key(main, KeyEvent.KEYCODE_DPAD_DOWN, busyMs = 500)
            waitForValue("$name's day") { epg.items().filterIsInstance<ProgramEventItem>().firstOrNull()?.takeIf { it.channelName == name } }
            idle(1000)
            assertEquals(EventType.CURRENT, (epg.items()[1] as ProgramEventItem).type)
            val onNow = epg.layoutManager!!.findViewByPosition(1)
            assertTrue("${onNow?.let { texts(it) }} not whole on the screen", onNow?.let { v -> Rect().let { v.getGlobalVisibleRect(it) && it.height() == v.height } } == true)
            key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            idle(1000)
            val y = IntArray(2).also { main.window.decorView.findFocus().getLocationInWindow(it) }[1]
            assertTrue("${focusedTexts(main)} at $y", focused()?.let { it.channelName == name && it.type == EventType.CURRENT } == true && y in 0 until main.window.decorView.height)
            key(main, KeyEvent.KEYCODE_DPAD_LEFT)
        }
    }

    @Test
    fun theGuidesPastFootballLiveOnSportOpensItsEventPageFocusedOnItsLaterAirings() {
        pastNoon {
            idle()
            Robolectric.buildActivity(LauncherActivity::class.java).setup()
            // The main screen goes under the event page and comes back as the system moves them.
            val screen = Robolectric.buildActivity(MainScreenActivity::class.java, nextStarted()).setup()
            val main = screen.get()
            keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "TV guide")
            waitForTexts(waitForValue("channels list") { main.findViewById<RecyclerView>(R.id.channelsList) }) { "Sport" in it }
            key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "Sport")
            val epg = main.findViewById<RecyclerView>(R.id.epg)
            waitForTexts(epg) { "Football Live" in it }
            key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            keyTo(main, KeyEvent.KEYCODE_DPAD_UP, "12:00 AM")
            assertTrue(focusedTexts(main).toString(), epg.hasFocus() && "Football Live" in focusedTexts(main))
            var left = focusedTexts(main)
            key(main, KeyEvent.KEYCODE_DPAD_CENTER)
            screen.pause().stop()
            val event = opened(EventDetailsActivity::class.java)
            waitForTexts(event, "Football Live", "Sport")
            // Its later airings on Sport, the first focused, and RIGHT moves to the next.
            val airings = event.findViewById<RecyclerView>(R.id.events)
            waitFor(failure = { "no focus, at ${focusedTexts(event)}" }) { airings.hasFocus() }
            val later = airings.items().map { it as ProgramEventItem }
            assertTrue(later.toString(), later.size > 1 && later.all { it.name == "Football Live" && it.channelName == "Sport" && it.isFuture })
            val first = focusedTexts(event)
            key(event, KeyEvent.KEYCODE_DPAD_RIGHT)
            assertTrue("$first, then ${focusedTexts(event)}", airings.hasFocus() && "Football Live" in focusedTexts(event) && focusedTexts(event) != first)
            // BACK returns to the guide, focused on the programme it left, also one far down the day.
            key(event, KeyEvent.KEYCODE_BACK)
            for (round in 1..2) {
                screen.restart().resume()
                idle(1000)
                assertTrue(focusedTexts(main).toString(), epg.hasFocus() && focusedTexts(main) == left)
                if (round == 2) break
                repeat(12) { key(main, KeyEvent.KEYCODE_DPAD_DOWN) }
                left = focusedTexts(main)
                key(main, KeyEvent.KEYCODE_DPAD_CENTER)
                screen.pause().stop()
                key(opened(EventDetailsActivity::class.java), KeyEvent.KEYCODE_BACK)
            }
            // UP past First's day start reaches the day before, which BACK from its programme's player keeps.
            key(main, KeyEvent.KEYCODE_DPAD_LEFT)
            keyTo(main, KeyEvent.KEYCODE_DPAD_UP, "First")
            waitForTexts(epg) { "Morning News" in it }
            key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            keyTo(main, KeyEvent.KEYCODE_DPAD_UP, "11:45 PM")
            val dayBefore = epg.items()[epg.getChildAdapterPosition(epg.findContainingItemView(main.window.decorView.findFocus())!!)] as ProgramEventItem
            assertNotEquals(Day.fromDate(Date()), Day.fromDate(dayBefore.startAt))
            left = focusedTexts(main)
            key(main, KeyEvent.KEYCODE_DPAD_CENTER)
            screen.pause().stop()
            key(opened(PlayerScreenActivity::class.java), KeyEvent.KEYCODE_BACK)
            screen.restart().resume()
            idle(1000)
            assertTrue(focusedTexts(main).toString(), epg.hasFocus() && focusedTexts(main) == left)
            // The date above the channels is the focused programme's.
            assertEquals(DateFormatHelper.toReadableDateString(dayBefore.startAt), (epg.parent as View).findViewById<TextView>(R.id.date).text.toString())
        }
    }

    @Test
    fun withMoreChannelsThanFitTheGuidesFocusedChannelStaysOnTheScreen() {
        // The seed's three channels and four more.
        serveSeed { seed ->
            val channels = seed.getAsJsonArray("channels")
            for (i in 4..7) channels.add(channels[0].asJsonObject.deepCopy().apply { addProperty("id", "ch$i"); addProperty("slug", "channel-$i"); addProperty("name", "Channel $i") })
        }
        val main = startMainScreen()
        keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "TV guide")
        // Opened again from the page above it, the guide lies where it lay and its last channel shows whole.
        val dates = mutableSetOf<Int>()
        repeat(3) {
            val list = waitForValue("channels list") { main.findViewById<RecyclerView>(R.id.channelsList) }
            waitForTexts(list) { "Kids" in it }
            key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            val top = IntArray(2).also { list.getLocationInWindow(it) }[1]
            dates += IntArray(2).also { (list.parent as View).findViewById<View>(R.id.date).getLocationInWindow(it) }[1]
            for (name in listOf("Sport", "Kids") + (4..7).map { "Channel $it" }) keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, name).also {
                val focused = main.window.decorView.findFocus()
                val y = IntArray(2).also { focused.getLocationInWindow(it) }[1]
                assertTrue("$name: $y, date at $dates", dates.size == 1 && y >= top && y + focused.height <= main.window.decorView.height)
            }
            key(main, KeyEvent.KEYCODE_DPAD_LEFT)
            keyTo(main, KeyEvent.KEYCODE_DPAD_UP, "Series")
            keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "TV guide")
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theMainPagesRowsAreWalkedDownAndUpInOrder() {
        val main = startMainScreen()
        waitForTexts(main, "Matches")
        // The start's focus is on the search orb, drawn apart from the page around it and with its word; once
        // the focus is on the page, the orbs shown at its top stand clear of its texts, the search orb still drawn.
        val searchOrb = main.findViewById<View>(R.id.searchButton)
        val content = main.findViewById<View>(R.id.content)
        assertTrue(searchOrb.isFocused)
        assertFocusDrawnApart(main, content)
        assertEquals(listOf("Search"), texts(searchOrb))
        assertShownOrbsClearOfThePage(main)
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        val banner = focusedTexts(main)
        assertTrue(banner.toString(), "Watch City Lights" in banner)
        assertShownOrbsClearOfThePage(main)
        assertNotEquals(Integer.toHexString(drawnColour(content)), Integer.toHexString(drawnColour(searchOrb)))
        // The focused banner, and below it a row's focused first card, read whole on the screen.
        assertTrue(focusedDrawnWhole(main))
        // LEFT on a banner goes to the one before, as RIGHT goes to the next.
        for ((there, back) in listOf(KeyEvent.KEYCODE_DPAD_RIGHT to KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT to KeyEvent.KEYCODE_DPAD_RIGHT)) {
            key(main, there)
            assertNotEquals(banner, focusedTexts(main))
            key(main, back)
            assertEquals(banner, focusedTexts(main))
        }
        val list = main.findViewById<RecyclerView>(R.id.list)
        fun focusedRow() = texts(list.findContainingItemView(main.window.decorView.findFocus())!!)
        val rows = listOf("Popular", "Free channels", "News", "Matches", "Staff picks")
        // Popular is left on its last card: UP from the next row still comes back to it, not to the banners.
        for (row in rows) key(main, KeyEvent.KEYCODE_DPAD_DOWN).also { assertTrue("$row: ${focusedRow()}", row in focusedRow()) }
            .also { assertFocusedRowTitledAbove(main) }
            // As drawn, the last row's focused first card too, the page's list ending at the screen's bottom.
            .also { if (row in listOf("Popular", "Staff picks")) assertTrue(focusedTexts(main).toString(), "The Long Road" in focusedTexts(main) && focusedDrawnWhole(main)) }
            .also { if (row == "Popular") keyTo(main, KeyEvent.KEYCODE_DPAD_RIGHT, "Velvet Hours") }
            // RIGHT on a short row's last card keeps it.
            .also { if (row == "Free channels") keyTo(main, KeyEvent.KEYCODE_DPAD_RIGHT, "Kids") }
            .also { if (row in listOf("Free channels", "News")) focusedTexts(main).let { last -> key(main, KeyEvent.KEYCODE_DPAD_RIGHT); assertEquals(last, focusedTexts(main)) } }
        for (row in rows.reversed().drop(1)) key(main, KeyEvent.KEYCODE_DPAD_UP).also { assertTrue("$row: ${focusedRow()}", row in focusedRow()) }
        // LEFT along Popular, past its first card, goes to the menu's entry.
        keyTo(main, KeyEvent.KEYCODE_DPAD_LEFT, "The Long Road")
        key(main, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(listOf("Main"), focusedTexts(main))
    }

    @Test
    fun leftFromAPagesContentGoesBackToItsMenuEntryAndKeysInsideAPageKeepIt() {
        val main = startMainScreen()
        for (page in listOf("Movies", "Series")) {
            keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, page)
            waitForTexts(main.findViewById(R.id.list)) { page in it }
            key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            assertShownOrbsClearOfThePage(main)
            key(main, KeyEvent.KEYCODE_DPAD_LEFT)
            assertEquals(listOf(page), focusedTexts(main))
            assertTrue(page, page in texts(main.findViewById(R.id.list)))
        }
        // The Subscriptions page's first card, Premium, focused, reads whole on the screen.
        keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "Subscriptions")
        waitForTexts(main, "Premium")
        keyTo(main, KeyEvent.KEYCODE_DPAD_RIGHT, "Premium")
        assertTrue(focusedTexts(main).toString(), focusedDrawnWhole(main))
        keyTo(main, KeyEvent.KEYCODE_DPAD_LEFT, "Subscriptions")
        // Signed out, Settings' first entry is Sign in: DOWN there leaves neither it nor the page.
        keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "Settings")
        // The menu is the screen's left edge.
        key(main, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(listOf("Settings"), focusedTexts(main))
        keyTo(main, KeyEvent.KEYCODE_DPAD_RIGHT, "Sign in")
        // The focused first card reads whole on the screen.
        assertTrue(focusedDrawnWhole(main))
        assertShownOrbsClearOfThePage(main)
        key(main, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(listOf("Sign in"), focusedTexts(main))
    }

    /** The menu orb shows only with its page's action: not on Main; on Movies, where its OK opens the filters. */
    @Test
    fun theMenuOrbShowsOnlyWithItsPagesActionAndOnMoviesOpensItsFilters() {
        val main = startMainScreen()
        waitForTexts(main, "Matches")
        val orb = main.findViewById<View>(R.id.filterButton)
        keyTo(main, KeyEvent.KEYCODE_DPAD_RIGHT, "Watch City Lights")
        idle(500)
        assertFalse(orb.isShown)
        key(main, KeyEvent.KEYCODE_DPAD_DOWN)
        keyTo(main, KeyEvent.KEYCODE_DPAD_LEFT, "Main")
        keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "Movies")
        val list = waitForValue("Movies cards") { main.findViewById<RecyclerView>(R.id.list)?.takeIf { it.items().size > 1 } }
        waitForValue("Movies title to focus") { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.title)?.takeIf { it.isFocusable } }
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        keyTo(main, KeyEvent.KEYCODE_DPAD_UP, "Search")
        keyTo(main, KeyEvent.KEYCODE_DPAD_RIGHT, "Filters")
        key(main, KeyEvent.KEYCODE_DPAD_CENTER)
        waitForTexts(opened(EditFiltersActivity::class.java), "Genres", "Thriller")
    }

    @Test
    fun moviesAndSeriesShowTheirCardsBelowTheirTitle() {
        val main = startMainScreen()
        for ((page, cards) in listOf("Movies" to listOf("The Long Road", "Night Train"), "Series" to listOf("City Lights"))) {
            keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, page)
            val list = waitForValue("$page list") { main.findViewById<RecyclerView>(R.id.list) }
            waitForTexts(list) { page in it && it.containsAll(cards) }.let { assertTrue(it.toString(), page in it && it.containsAll(cards)) }
        }
    }

    @Test
    fun collectionsOpenedByLinkListTheirItems() {
        startMainScreen()
        for ((link, items) in listOf("talnemex://collections/c1" to listOf("Popular", "The Long Road", "City Lights", "Night Train"),
            "talnemex://collections/c2" to listOf("Free channels", "First", "Kids"))) {
            Robolectric.buildActivity(DeeplinkStartActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
            val collection = opened(CollectionDetailsActivity::class.java)
            waitForTexts(collection, *items.toTypedArray())
            // The keys reach the cards, RIGHT moves along them and OK opens the series' details. The focused first
            // movie reads whole on the screen. So does the first channel, as high as its content, drawn below the
            // heading's line of text.
            keyTo(collection, KeyEvent.KEYCODE_DPAD_DOWN, items[1])
            assertTrue(focusedDrawnWhole(collection))
            val heading = find(collection.window.decorView) { it is TextView && it.text.toString() == items[0] } as TextView
            val cardTop = Rect().also { collection.window.decorView.findFocus().getGlobalVisibleRect(it) }.top
            assertTrue("card at $cardTop", IntArray(2).also { heading.getLocationInWindow(it) }[1] + heading.baseline <= cardTop)
            keyTo(collection, KeyEvent.KEYCODE_DPAD_RIGHT, items[2])
            if (items[2] == "City Lights") {
                key(collection, KeyEvent.KEYCODE_DPAD_CENTER)
                waitForTexts(opened(SeriesDetailsActivity::class.java), "City Lights")
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCollectionLongerThanItsRowOpensWholeFromTheRowsLastCard() {
        val main = startMainScreen()
        waitForTexts(main, "Matches")
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "Red Lions  0")
        key(main, KeyEvent.KEYCODE_DPAD_DOWN)
        // The row shows 20 of the collection's 21 cards, then the card that opens it whole.
        keyTo(main, KeyEvent.KEYCODE_DPAD_RIGHT, "Show all")
        key(main, KeyEvent.KEYCODE_DPAD_CENTER)
        // The collection goes under the filter screen and comes back as the system moves them.
        val screen = Robolectric.buildActivity(CollectionDetailsActivity::class.java, nextStarted()).setup()
        val collection = screen.get()
        waitForTexts(collection, "Staff picks", "The Long Road", "Short film 18")
        // DOWN reaches the first card, whose OK opens the movie's details.
        keyTo(collection, KeyEvent.KEYCODE_DPAD_DOWN, "The Long Road")
        key(collection, KeyEvent.KEYCODE_DPAD_CENTER)
        waitForTexts(opened(MovieDetailsActivity::class.java), "The Long Road")
        // UP reaches the quick filters, shown with a height: Clear (off while no filter is on), Genres and Year.
        keyTo(collection, KeyEvent.KEYCODE_DPAD_UP, "Genres")
        val filterRow = collection.window.decorView.findFocus().parent as View
        assertTrue(filterRow.height > 0 && texts(filterRow).containsAll(listOf("Clear", "Genres", "Year")))
        // The focused Genres, Year beside it and the disabled Clear each drawn in a colour of its own.
        val chips = (0 until (filterRow as ViewGroup).childCount).map { filterRow.getChildAt(it) }
        assertEquals(texts(filterRow).toString(), 3, chips.map { drawnColour(it) }.distinct().size)
        key(collection, KeyEvent.KEYCODE_DPAD_CENTER)
        screen.pause()
        val filters = opened(EditContentFiltersActivity::class.java)
        screen.stop()
        keyTo(filters, KeyEvent.KEYCODE_DPAD_DOWN, "Thriller")
        key(filters, KeyEvent.KEYCODE_DPAD_CENTER)
        key(filters, KeyEvent.KEYCODE_BACK)
        screen.restart()
        shadowOf(collection).receiveResult(filters.intent, shadowOf(filters).resultCode, shadowOf(filters).resultIntent)
        screen.resume()
        val list = collection.findViewById<RecyclerView>(R.id.list)
        waitForTexts(list) { "Night Train" in it && "The Long Road" !in it }.let { assertTrue(it.toString(), "The Long Road" !in it) }
        // Clear switches the filter off, and the cards come back.
        keyTo(collection, KeyEvent.KEYCODE_DPAD_LEFT, "Clear")
        key(collection, KeyEvent.KEYCODE_DPAD_CENTER)
        waitForTexts(list) { "The Long Road" in it }.let { assertTrue(it.toString(), "The Long Road" in it) }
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
        // Its parts one below another, the focus on its first control (no blank vote: the match offers no button
        // before it starts, so the description); DOWN to the highlights, whose OK plays one.
        assertOneBelowAnother(details, R.id.actionsList, R.id.description, R.id.highlightsContainer)
        assertFalse(details.findViewById<View>(R.id.voteUp).isShown)
        downTo(details, R.id.description)
        assertEquals(listOf("Derby"), focusedTexts(details))
        keyTo(details, KeyEvent.KEYCODE_DPAD_DOWN, "Derby: first half")
        // The focused first highlight reads whole on the screen, as the lists' cards below do.
        assertTrue(focusedDrawnWhole(details))
        key(details, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(PlayerScreenActivity::class.java.name, openedName())
    }

    @Test
    fun theMovieAndSeriesPagesShowTheirPartsOneBelowAnotherAndDownReachesTheirLists() {
        signIn()
        val main = startMainScreen()
        waitForTexts(main, "Matches")
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "The Long Road")
        key(main, KeyEvent.KEYCODE_DPAD_CENTER)
        val movie = opened(MovieDetailsActivity::class.java)
        waitForTexts(movie, "The Long Road", "Recommended")
        waitFor(failure = { "no recommended cards" }) { movie.findViewById<RecyclerView>(R.id.movies).childCount > 0 }
        assertOneBelowAnother(movie, R.id.actionsList, R.id.infoLayout, R.id.recommendedTitle, R.id.moviesContainer)
        assertFalse(movie.findViewById<View>(R.id.voteUp).isShown)
        downTo(movie, R.id.movies)
        // The focused first recommended card reads whole on the screen.
        assertTrue(focusedTexts(movie).toString(), focusedDrawnWhole(movie))
        key(movie, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(openedName().endsWith("DetailsActivity"))

        // City Lights, signed in: its favourite adds and removes it; OK on its info block opens the description.
        keyTo(main, KeyEvent.KEYCODE_DPAD_RIGHT, "City Lights")
        key(main, KeyEvent.KEYCODE_DPAD_CENTER)
        val series = opened(SeriesDetailsActivity::class.java)
        waitForTexts(series, "City Lights", "Arrival")
        assertOneBelowAnother(series, R.id.actionsList, R.id.infoLayout, R.id.seasonsContainer, R.id.episodesContainer)
        assertFalse(series.findViewById<View>(R.id.voteUp).isShown)
        val bookmark = series.findViewById<ImageButton>(R.id.bookmark)
        fun favourite() = (userField(server, "9120000001", "favorites") as Map<*, *>).values.any { (it as JsonObject).get("resource_id").asString == "s1" }
        waitFor(Pace(10), { "no favourite, at ${focusedTexts(series)}" }) { bookmark.isFocused.also { if (!it) key(series, KeyEvent.KEYCODE_DPAD_RIGHT) } }
        // The next OK waits until the page shows the change (the full or the empty bookmark), as a viewer does; a
        // new drawable alone may be only a focus change's.
        fun shows(icon: Int) = bookmark.drawable.constantState === series.getDrawable(icon)!!.constantState
        for (added in listOf(true, false)) {
            key(series, KeyEvent.KEYCODE_DPAD_CENTER)
            waitFor(failure = { "favourite: ${favourite()}" }) {
                favourite() == added && shows(if (added) R.drawable.bookmark_full else R.drawable.bookmark)
            }
        }
        key(series, KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(focusedTexts(series).toString(), series.findViewById<View>(R.id.infoLayout).hasFocus())
        key(series, KeyEvent.KEYCODE_DPAD_CENTER)
        val about = opened(ChannelDescriptionActivity::class.java)
        waitForTexts(about, "City Lights", "Life in the city.")
        key(about, KeyEvent.KEYCODE_BACK)
        assertTrue(about.isFinishing)

        // The seasons, then Season 2's first episode, read whole on the screen, which OK plays or asks what it must first.
        downTo(series, R.id.seasons)
        keyTo(series, KeyEvent.KEYCODE_DPAD_RIGHT, "Season 2")
        key(series, KeyEvent.KEYCODE_DPAD_CENTER)
        downTo(series, R.id.episodes)
        assertTrue(focusedTexts(series).toString(), "Return" in focusedTexts(series) && focusedDrawnWhole(series))
        key(series, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(PlayerScreenActivity::class.java.name, openedName())
    }

    @Test
    fun theSeriesFavouriteReportsAnAddingThenARemoval() {
        signIn()
        val main = startMainScreen()
        waitForTexts(main, "Matches")
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "The Long Road")
        keyTo(main, KeyEvent.KEYCODE_DPAD_RIGHT, "City Lights")
        key(main, KeyEvent.KEYCODE_DPAD_CENTER)
        val series = opened(SeriesDetailsActivity::class.java)
        waitForTexts(series, "City Lights", "Arrival")
        val bookmark = series.findViewById<ImageButton>(R.id.bookmark)
        waitFor(Pace(10), { "no favourite, at ${focusedTexts(series)}" }) { bookmark.isFocused.also { if (!it) key(series, KeyEvent.KEYCODE_DPAD_RIGHT) } }
        // OK adds City Lights, the next OK (once the page shows it added) removes it; each sends its analytics event.
        for (icon in listOf(R.drawable.bookmark_full, R.drawable.bookmark)) {
            key(series, KeyEvent.KEYCODE_DPAD_CENTER)
            waitFor(failure = { "bookmark not changed" }) { bookmark.drawable.constantState === series.getDrawable(icon)!!.constantState }
        }
        val sent = ShadowLog.getLogsForTag("AnalyticsSender").map { it.msg }.filter { "favorite_changed" in it }
        assertEquals(listOf(true, false).map { "event favorite_changed {resource_type=series, slug=City Lights, added=$it}" }, sent)
    }

    @Test
    fun theChannelPageOfTheBannerShowsItsPartsAndDownReachesTheDaysAndTheEventsWhoseOkOpensTheEventsPage() {
        pastNoon {
            // Sport's description longer than its three lines, so "read more" shows.
            serveSeed { it.getAsJsonArray("channels")[1].asJsonObject.addProperty("description_html", (1..30).joinToString("") { "<p>Live sport, part $it.</p>" }) }
            val main = startMainScreen()
            waitForTexts(main, "Matches")
            key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            keyTo(main, KeyEvent.KEYCODE_DPAD_RIGHT, "Football tonight")
            key(main, KeyEvent.KEYCODE_DPAD_CENTER)
            val channel = opened(ChannelDetailsActivity::class.java)
            waitForTexts(channel, "Sport", "Football Live")
            assertOneBelowAnother(channel, R.id.actionsList, R.id.infoLayout, R.id.daysContainer, R.id.eventsContainer)
            assertFalse(channel.findViewById<View>(R.id.voteUp).isShown)
            downTo(channel, R.id.days)
            downTo(channel, R.id.events)
            // The focused event reads whole on the screen.
            assertTrue(focusedTexts(channel).toString(), focusedDrawnWhole(channel))
            // The focus opens on the airing now on: Football Live, or Documentary Hour beside it.
            val onNow = channel.findViewById<RecyclerView>(R.id.events)
            if ("Football Live" !in focusedTexts(channel)) {
                val last = onNow.getChildAdapterPosition(onNow.findContainingItemView(channel.window.decorView.findFocus())!!) == onNow.adapter!!.itemCount - 1
                keyTo(channel, if (last) KeyEvent.KEYCODE_DPAD_LEFT else KeyEvent.KEYCODE_DPAD_RIGHT, "Football Live")
            }
            key(channel, KeyEvent.KEYCODE_DPAD_CENTER)
            val event = opened(EventDetailsActivity::class.java)
            waitForTexts(event, "Football Live")
            assertOneBelowAnother(event, R.id.infoLayout, R.id.eventsContainer)
            // The event's later airings on Sport, the first of them focused.
            val airings = event.findViewById<RecyclerView>(R.id.events)
            waitForTexts(airings) { "Football Live" in it }.let { assertTrue(it.toString(), "Football Live" in it) }
            waitFor(failure = { "no focus, at ${focusedTexts(event)}" }) { airings.hasFocus() }

            // Back on the channel page: LEFT or RIGHT moves along the days, OK on another day moves the events to it, and
            // DOWN lands on that day's event.
            val days = channel.findViewById<RecyclerView>(R.id.days)
            waitFor(Pace(10), { "no days, at ${focusedTexts(channel)}" }) { days.hasFocus().also { if (!it) key(channel, KeyEvent.KEYCODE_DPAD_UP) } }
            val today = focusedTexts(channel)
            key(channel, if ((days.items().last() as SelectableItem<*>).isChecked) KeyEvent.KEYCODE_DPAD_LEFT else KeyEvent.KEYCODE_DPAD_RIGHT)
            assertTrue("$today, then ${focusedTexts(channel)}", days.hasFocus() && focusedTexts(channel) != today)
            key(channel, KeyEvent.KEYCODE_DPAD_CENTER)
            downTo(channel, R.id.events)
            val day = days.items().map { it as SelectableItem<*> }.single { it.isChecked }.item as Day
            val events = channel.findViewById<RecyclerView>(R.id.events)
            val shown = (events.getChildViewHolder(events.findContainingItemView(channel.window.decorView.findFocus())!!) as TypedViewHolder<*>).item as ProgramEventItem
            assertTrue("${shown.startAt} on ${day.startAt}", !day.isToday && shown.startAt in day.startAt..day.endAt)

            // UP to the info block, whose OK opens the whole description; BACK closes it.
            val info = channel.findViewById<View>(R.id.infoLayout)
            waitFor(Pace(10), { "no info block, at ${focusedTexts(channel)}" }) { info.hasFocus().also { if (!it) key(channel, KeyEvent.KEYCODE_DPAD_UP) } }
            key(channel, KeyEvent.KEYCODE_DPAD_CENTER)
            val about = opened(ChannelDescriptionActivity::class.java)
            waitForTexts(about.window.decorView) { it.any { t -> "part 30." in t } }.let { assertTrue(it.toString(), "Sport" in it) }
            key(about, KeyEvent.KEYCODE_BACK)
            assertTrue(about.isFinishing)
        }
    }

    @Test
    fun theNewsPageShowsItsTextBelowItsButtonsAndScrollsItByKeys() {
        serveSeed { it.getAsJsonArray("news")[0].asJsonObject.addProperty("body_html", (1..60).joinToString("") { "<p>City Lights returns, part $it.</p>" }) }
        val main = startMainScreen()
        waitForTexts(main, "Matches")
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "New season announced")
        key(main, KeyEvent.KEYCODE_DPAD_CENTER)
        val news = opened(NewsDetailsActivity::class.java)
        val scroll = news.findViewById<ScrollView>(R.id.infoScroll)
        waitForTexts(scroll) { "New season announced" in it }.let { assertTrue(it.toString(), "New season announced" in it && it.any { t -> "part 1." in t }) }
        assertOneBelowAnother(news, R.id.actionsList, R.id.infoScroll)
        downTo(news, R.id.infoScroll)
        // The scroll moves as the window is drawn.
        key(news, KeyEvent.KEYCODE_DPAD_DOWN)
        idle(1_000)
        news.window.decorView.draw(Canvas(Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888)))
        assertTrue(scroll.hasFocus() && scroll.scrollY > 0)
    }
}
