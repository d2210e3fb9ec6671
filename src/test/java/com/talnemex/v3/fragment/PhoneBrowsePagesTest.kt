package com.talnemex.v3.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bikomobile.donutprogress.DonutProgress
import com.google.gson.JsonParser
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import com.talnemex.PhoneTestSupport
import com.talnemex.PhoneTestSupport.Pace
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.openMenuPage
import com.talnemex.PhoneTestSupport.phoneStart
import com.talnemex.PhoneTestSupport.resetBreaker
import com.talnemex.PhoneTestSupport.row
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.texts
import com.talnemex.PhoneTestSupport.useServer
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.activity.PageContainerActivity
import com.talnemex.api.ApiUser
import com.talnemex.api.ServerUrl
import com.talnemex.app.Page
import com.talnemex.difflist.DiffAdapter
import com.talnemex.smartphone.R
import com.talnemex.v3.activity.PlayerScreenActivity
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/**
 * The phone's browse pages in the page container, against the stand-in server, and their empty and offline states
 * (the lists of continue watching and watch later, opened from the menu, say when they are empty).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneBrowsePagesTest {
    private var server: Server? = null

    @After
    fun tearDown() = stop(server)

    private fun open(page: String, item: PageItem? = null, filters: ContentFilters? = null): Activity {
        // The app's init broadcast (the phone's page registry) is delivered first, as on a device.
        idle()
        val intent = Intent(RuntimeEnvironment.getApplication(), PageContainerActivity::class.java).setAction(page)
        item?.let { intent.putExtra("item", it) }
        filters?.let { intent.putExtra("filter_state_MoviesPageFragment", it) }
        return Robolectric.buildActivity(PageContainerActivity::class.java, intent).setup().get()
    }

    private fun page(key: String) = PageItem.BuiltIn(PageItem.PageInfo(key, key, null, key))

    private fun waitFor(activity: Activity, done: (List<String>) -> Boolean) = waitForTexts(activity.findViewById(R.id.content), Pace(400), done)

    private fun RecyclerView.items() = (adapter as DiffAdapter).let { a -> (0 until a.itemCount).map { a.getItem(it) } }

    private fun visible(activity: Activity, id: Int): Boolean {
        var view: View? = activity.findViewById<View>(R.id.content).findViewById(id)
        while (view != null) {
            if (view.visibility != View.VISIBLE) return false
            view = view.parent as? View
        }
        return true
    }

    @Test
    fun moviesAndSeriesListTheCatalogue() {
        server = startServer()
        val movies = waitFor(open(Page.MOVIES, page(Page.MOVIES))) { "Night Train" in it }
        assertTrue(movies.toString(), movies.containsAll(listOf("The Long Road", "Night Train")))
        val series = waitFor(open(Page.SERIALS, page(Page.SERIALS))) { "City Lights" in it }
        assertTrue(series.toString(), "City Lights" in series)
    }

    @Test
    fun anEpisodeInProgressIsListedWithItsSeries() {
        server = startServer(signIn = true)
        ApiUser().saveWatchProgress("episodes", "e2", 600, 2600).toBlocking().value()
        ApiUser().saveWatchProgress("movies", "m1", 900, 5400).toBlocking().value()
        val texts = waitFor(open(Page.CONTINUE_WATCHING, page(Page.CONTINUE_WATCHING))) { "City Lights" in it && "The Long Road" in it }
        assertTrue(texts.toString(), texts.containsAll(listOf("City Lights", "Episode 2", "The Long Road")))
    }

    @Test
    fun aGenreWithoutMoviesShowsTheEmptyLabel() {
        server = startServer()
        val activity = open(Page.MOVIES, page(Page.MOVIES), ContentFilters(genreIds = setOf("g7")))
        waitFor(activity) { visible(activity, R.id.emptyStubLabel) }
        assertTrue(visible(activity, R.id.emptyStubLabel))
        val texts = waitFor(activity) { true }
        assertFalse("The Long Road" in texts)
        assertTrue(texts.toString(), "Not found" in texts)
    }

    @Test
    fun continueWatchingAndWatchLaterWithNothingInThemSayTheyAreEmpty() {
        server = startServer(signIn = true)
        for (title in listOf("Continue watching", "Watch later")) {
            val page = openMenuPage(title)
            val texts = waitFor(page) { "Nothing here yet" in it }
            assertTrue(texts.toString(), "Nothing here yet" in texts)
            assertFalse(texts.toString(), "No internet connection" in texts)
        }
    }

    /** A genre picked from the TV guide's filters narrows both its lists, on air and the channels, to that genre's channels. */
    @Test
    fun aGenrePickedOnTheTvGuideNarrowsWhatIsOnAirAndTheChannels() {
        val seed = Server.loadSeed(null).apply {
            getAsJsonArray("filters").add(JsonParser.parseString("""{"id": "g9", "name": "Children", "type": "genre", "content_type": "channels"}"""))
            getAsJsonArray("channels")[2].asJsonObject.add("genres", JsonParser.parseString("""[{"id": "g9", "name": "Children"}]"""))
        }
        server = useServer(Server(seed, 60_000).also { it.start(0) })
        val page = openMenuPage("TV guide")
        val onAir = page.findViewById<View>(R.id.onAir).findViewById<RecyclerView>(R.id.grid)
        val channels = page.findViewById<View>(R.id.channels).findViewById<RecyclerView>(R.id.grid)
        // The ids of the channels each list holds: on air, each event's channel.
        fun shown() = onAir.items().filterIsInstance<ProgramEventItem>().map { it.info.channelId } to channels.items().filterIsInstance<ShortChannelItem>().map { it.id }
        waitFor(page) { shown() == listOf("ch1", "ch2", "ch3").let { it to it } }
        val filters = page.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.filter).subMenu as MenuBuilder
        val children = { (0 until filters.size()).map { filters.getItem(it) }.firstOrNull { it.title == "Children" } }
        PhoneTestSupport.waitFor { children() != null }
        filters.performItemAction(children(), 0)
        waitFor(page) { shown() == listOf("ch3") to listOf("ch3") }
        assertEquals(listOf("ch3") to listOf("ch3"), shown())
    }

    @Test
    fun aSeriesFilterTappedWithTheServerStoppedShowsTheOfflineLabelAndTheSeriesOnceItIsBack() {
        server = startServer()
        val page = openMenuPage("Series")
        waitFor(page) { "City Lights" in it }
        server!!.stop()
        val filters = page.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.filter).subMenu as MenuBuilder
        val drama = { (0 until filters.size()).map { filters.getItem(it) }.firstOrNull { it.title == "Drama" } }
        PhoneTestSupport.waitFor { drama() != null }
        filters.performItemAction(drama(), 0)
        val offline = waitFor(page) { "No internet connection" in it }
        assertTrue(offline.toString(), "No internet connection" in offline && !visible(page, R.id.loadingIndicator) &&
            page.findViewById<View>(R.id.offlineLabel).height > 0)
        // The server is back on its port, and the device reports its connection.
        useServer(server!!.also { it.start(it.port()) })
        val back = waitFor(page) { "City Lights" in it }
        assertTrue(back.toString(), "City Lights" in back && "No internet connection" !in back)
    }

    @Test
    fun withoutTheBackendTheBlocksPageShowsTheOfflineLabel() {
        // An answer the breaker kept from an earlier test would stand in for the missing backend.
        resetBreaker()
        ServerUrl.getInstance().value = "http://127.0.0.1:1/"
        val main = PageItem.Blocks(PageItem.PageInfo("main", Page.BLOCKS_PAGE, null, "Main"), true)
        val activity = open(Page.BLOCKS_PAGE, main)
        // The loading spinner has a size of its own to be drawn at.
        val spinner = activity.findViewById<View>(R.id.loadingIndicator)
        spinner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        assertTrue("spinner " + spinner.measuredWidth + "x" + spinner.measuredHeight, spinner.measuredHeight > 0)
        // Both show until the page's first state: the label counts once loading is over.
        waitFor(activity) { visible(activity, R.id.offlineLabel) && !visible(activity, R.id.loadingIndicator) }
        assertTrue(visible(activity, R.id.offlineLabel))
        assertFalse(visible(activity, R.id.loadingIndicator))
    }

    /**
     * Signed in, the main page swiped down shows the Matches row's card and the last blocks' rows (continue
     * watching, favourite channels and movies) with their cards; a match card and a watched card open their content.
     */
    @Test
    fun signedInTheMainPagesLastRowsShowTheirCards() {
        server = startServer(signIn = true)
        ApiUser().saveWatchProgress("episodes", "e2", 600, 2600).toBlocking().value()
        ApiUser().saveWatchProgress("movies", "m1", 2700, 5400).toBlocking().value()
        ApiUser().addToFavorites("channels", "ch1").toBlocking().first()
        ApiUser().addToFavorites("movies", "m1").toBlocking().first()
        val main = phoneStart()
        waitForTexts(main, "Popular")
        val list = row(main, "Popular").parent as RecyclerView
        // The row titled [title], swiped to.
        fun swipeTo(title: String): View {
            PhoneTestSupport.waitFor {
                (find(list) { it is TextView && it.text.toString() == title && it.isShown } != null).also { if (!it) list.scrollBy(0, 300) }
            }
            return row(main, title)
        }
        fun card(row: View, text: String): View {
            var view = find(row) { it is TextView && it.text.toString() == text }!!
            while (view.parent !is RecyclerView) view = view.parent as View
            return view
        }
        val matches = swipeTo("Matches")
        assertTrue(texts(matches).toString(), texts(card(matches, "Red Lions  0")).containsAll(listOf("Red Lions  0", "Blue Eagles  0")))
        card(matches, "Red Lions  0").performClick()
        assertEquals(Page.MATCH_DETAILS, nextStarted().action)
        val watched = swipeTo("Continue watching")
        assertTrue(texts(watched).toString(), texts(watched).containsAll(listOf("The Long Road", "City Lights", "Episode 2")))
        val progress = { text: String -> (find(card(watched, text)) { it is DonutProgress } as DonutProgress).progress }
        assertEquals(listOf(50, 23), listOf(progress("The Long Road"), progress("City Lights")))
        card(watched, "The Long Road").performClick()
        assertEquals(Page.MOVIE_DETAILS, nextStarted().action)
        card(watched, "City Lights").performClick()
        assertEquals(Page.MAIN_PLAYER, nextStarted().action)
        assertTrue(texts(swipeTo("Favourite channels")).toString(), "First" in texts(swipeTo("Favourite channels")))
        assertTrue(texts(swipeTo("Favourite movies")).toString(), "The Long Road" in texts(swipeTo("Favourite movies")))
    }

    /**
     * From City Lights' page, the toolbar's search shows what it finds whole over the player and its
     * details, says when it finds nothing, and a tap where Night Train is drawn opens it. It runs last in this class
     * (JUnit's fixed order, by the hashes of the names): pages opened after the player screen kept asking this test's stopped server.
     */
    @Test
    fun searchingFromCityLightsPageShowsTheResultsOverThePlayerAndATapOpensOne() {
        server = startServer()
        val main = phoneStart()
        waitForTexts(main, "City Lights")
        row(main, "City Lights").performClick()
        val player = Robolectric.buildActivity(PlayerScreenActivity::class.java, nextStarted()).setup()
        try { searchFromCityLights(player.get()) } finally { player.pause().stop().destroy() }
    }

    /** The view drawn last at ([x], [y]) under [view], so seen there. */
    private fun drawnAt(view: View, x: Int, y: Int): View? {
        val area = Rect()
        if (!view.isShown || !view.getGlobalVisibleRect(area) || !area.contains(x, y)) return null
        if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) drawnAt(view.getChildAt(i), x, y)?.let { return it }
        return view
    }

    private fun searchFromCityLights(screen: Activity) {
        waitForTexts(screen, "Arrival")
        screen.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_search, 0)
        val field = find(screen.findViewById(R.id.searchView)) { it is EditText } as EditText
        field.setText("zzzz")
        val notFound = screen.findViewById<TextView>(R.id.searchEmpty)
        PhoneTestSupport.waitFor(failure = { "no Not found" }) { notFound.isShown }
        assertEquals("Not found", notFound.text.toString())
        // The emptied field shows no "Not found"; "zzzz" typed again shows it again.
        field.setText("")
        PhoneTestSupport.waitFor(failure = { "Not found under the empty field" }) { !notFound.isShown }
        field.setText("zzzz")
        PhoneTestSupport.waitFor(failure = { "no Not found after the emptied field" }) { notFound.isShown }
        // While "Night" is being searched, no "Not found". Its content line (the top match, tapped below)
        // and its suggestion's both come, in that order.
        field.setText("Night")
        val results = screen.findViewById<RecyclerView>(R.id.searchResult)
        PhoneTestSupport.waitFor(failure = { "nothing found for Night" }) {
            assertFalse("Not found while Night is searched", notFound.isShown)
            texts(results).count { it == "Night Train" } == 2
        }
        tapWhereDrawn(screen, results, "Night Train", "Night Train", "m2")
        // "city" lists the series City Lights as content as well, and a tap on it opens the series (on this
        // screen's player, its first episode).
        screen.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_search, 0)
        field.setText("city")
        PhoneTestSupport.waitFor(failure = { "no series City Lights: ${texts(results)}" }) { texts(results) == listOf("City Lights", "City Lights") }
        tapWhereDrawn(screen, results, "City Lights", "Arrival", "s1")
    }

    /** Taps where [name], listed in [results], is drawn and waits for it to open: on this screen's player (titled [playing]), or on a player screen started for [id]. */
    private fun tapWhereDrawn(screen: Activity, results: RecyclerView, name: String, playing: String, id: String) {
        val found = find(results) { it is TextView && it.text.toString() == name }!!
        val seen = Rect()
        assertTrue(found.getGlobalVisibleRect(seen) && seen.height() == found.height && seen.width() == found.width)
        val top = drawnAt(screen.window.decorView, seen.centerX(), seen.centerY())
        assertTrue("$top drawn over the results", generateSequence(top) { it.parent as? View }.contains(results))
        // The tap goes where Night Train is drawn, to whatever the window shows there.
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, seen.exactCenterX(), seen.exactCenterY(), 0))
        val title = { screen.findViewById<Toolbar>(R.id.playerToolbar).title?.toString() }
        var started: Intent? = null
        PhoneTestSupport.waitFor(failure = { "$name not opened: ${title()}, $started" }) {
            started = started ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            !results.isShown && (title() == playing || (started?.getSerializableExtra("item") as? ContentIdentity)?.id == id)
        }
    }
}
