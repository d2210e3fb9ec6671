/*
 * Exercises the TV detail and list pages through RouterImpl: each test calls a router method,
 * open() takes the intent it started and builds that activity, and the checks wait for texts,
 * adapter items or dialogs. The whole class shares one Server, created lazily on first use. setUp
 * points ServerUrl at it, rebuilds the REST provider and builds a MainScreenActivity to host the
 * router. Tests that need a user call signIn, and tearDown clears the token so the next test
 * starts signed out. waitFor idles the main looper and sleeps in 20 ms steps for up to ten
 * seconds.
 */
package com.talnemex.androidtv.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiUser
import com.talnemex.api.ServerUrl
import com.talnemex.app.Page
import com.talnemex.deeplink.Deeplink
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.IdentityFactory
import com.talnemex.leanback.R
import com.talnemex.leanback.activity.SignInDefaultActivity
import com.talnemex.pagemanager.PageActivityRegistry
import com.talnemex.v3.items.CardItem2
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SelectableItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.WatchedItem
import com.talnemex.v3.navigation.RouterImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.Server
import java.util.Date

/**
 * Details, schedule, favourites, continue watching and the matches calendar as a user reaches them: each page opened
 * through the router from a running screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class DetailsScreensServerTest {
    companion object {
        // One server for the class: a request still running when a test's server stopped would open the client's
        // circuit breaker for that path in the next test.
        private val server by lazy { Server(Server.loadSeed(null), 3_600_000).apply { start(0) } }
    }

    /**
     * Rebuilt in each setUp on a fresh host screen.
     */
    private lateinit var router: RouterImpl

    @Before
    fun setUp() {
        // Set before initRestProvider and before the host screen is built, so both use the shared
        // server.
        ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
        ApiAuth.initRestProvider()
        // next() drains any activity start queued while the host was set up, so a test's first
        // open() reads the router's intent.
        router = RouterImpl(Robolectric.buildActivity(MainScreenActivity::class.java).setup().get())
        next()
    }

    @After
    fun tearDown() {
        ApiClient.getTokenAuthenticator().cleanAccessToken()
    }

    /**
     * Hands the seeded user's token to the authenticator; the favourites and continue-watching
     * tests call this first.
     */
    private fun signIn() = ApiClient.getTokenAuthenticator().handleAccessToken(
        ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
    )

    /**
     * Idles before testing the condition each round, so results already posted are delivered
     * before the first check. On timeout it returns, and the caller's assertion reports the
     * failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * Returns the next started intent, captured inside the waitFor condition, or null after the
     * ten-second wait.
     */
    private fun next(): Intent? {
        var started: Intent? = null
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { started = it } != null }
        return started
    }

    /** Starts the activity the last router call opened. */
    private fun open(): Activity {
        val intent = next()
        assertNotNull("no page was opened", intent)
        // The activity class is loaded by name from the intent's component, so open() works for
        // whichever screen the router chose.
        val type = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Collects the texts of visible TextViews depth-first; a ViewGroup that is not VISIBLE hides
     * its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun Activity.showsText(text: String): Boolean {
        // waitFor returns silently on timeout, so the text is looked up once more to give the
        // Boolean result.
        waitFor { text in texts(window.decorView) }
        return text in texts(window.decorView)
    }

    /**
     * Casts the adapter to DiffAdapter; a list with any other adapter throws ClassCastException.
     */
    private fun Activity.adapter(id: Int) = findViewById<RecyclerView>(id).adapter as DiffAdapter

    private fun DiffAdapter.items() = (0 until itemCount).map { getItem(it) }

    /** The view of the adapter's item at [position], made and bound as the list does. */
    private fun RecyclerView.boundItem(position: Int): View {
        // Creates and binds a holder outside the list's own layout, so an item that is not on
        // screen can still be inspected. The holder is never attached to the RecyclerView.
        val holder = adapter!!.createViewHolder(this, adapter!!.getItemViewType(position))
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
        return holder.itemView
    }

    @Test
    fun signedOutDetailsShowTheServersDataAndAuthorizeOpensSignIn() {
        router.showChannelDetails(IdentityFactory.fromId("ch1"))
        val channel = open()
        assertTrue(channel.showsText("First"))
        assertTrue(channel.showsText("News and talk"))
        val watch = channel.findViewById<TextView>(R.id.watch)
        // The watch label is set only after the data loads, so it is polled rather than read once.
        waitFor { watch.text.toString() == "Play" }
        assertEquals("Play", watch.text.toString())

        router.showMovieDetails(IdentityFactory.fromId("m2"), null, null, false)
        val movie = open()
        assertTrue(movie.showsText("Night Train"))
        assertTrue(movie.showsText("Authorize to watch"))
        // A signed-out user can't keep favourites.
        assertFalse(movie.findViewById<View>(R.id.bookmark).isShown)

        // LibraryInit registers the sign-in page once the backend's auth config has arrived; here the app started
        // before this test's server.
        PageActivityRegistry.registerActivity(Page.SIGN_IN, SignInDefaultActivity::class.java, Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Clicking watch while signed out should start the sign-in page, which the test identifies
        // by the intent's action.
        movie.findViewById<View>(R.id.watch).performClick()
        assertEquals(Page.SIGN_IN, next()?.action)
    }

    @Test
    fun scheduleShowsTodaysEvents() {
        router.showChannelDetails(IdentityFactory.fromId("ch2"))
        val channel = open()
        assertTrue(channel.showsText("Sport"))
        val days = channel.adapter(R.id.days)
        waitFor { days.itemCount > 1 }
        // single requires exactly one checked day and throws if there is none or more than one;
        // that day must be today's Day.
        assertEquals(Day.fromTime(Date()), days.items().map { it as SelectableItem<*> }.single { it.isChecked }.item)

        val list = channel.findViewById<RecyclerView>(R.id.events)
        val events = (list.adapter as DiffAdapter).items().map { it as ProgramEventItem }
        // -1 when no event has type CURRENT, and the next assertion then reports the number of
        // events.
        val current = events.indexOfFirst { it.type == EventType.CURRENT }
        assertTrue("no event on now among ${events.size}", current >= 0)
        val layout = list.layoutManager as LinearLayoutManager
        // The current event must lie between the first and last visible positions, which shows the
        // list scrolled to it.
        assertTrue(current in layout.findFirstVisibleItemPosition()..layout.findLastVisibleItemPosition())
    }

    @Test
    fun favouritesAddedFromDetailsShowInTheFavouritesLists() {
        signIn()
        router.showChannelDetails(IdentityFactory.fromId("ch2"))
        val channel = open()
        assertTrue(channel.showsText("Sport"))
        // Signed in, the bookmark must be shown before it is clicked.
        channel.findViewById<View>(R.id.bookmark).also { assertTrue(it.isShown) }.performClick()
        // Polls the server's favourite channels until the list is non-empty, confirming the click
        // was saved there.
        waitFor { ApiUser().favoriteIds("channels", 10).toBlocking().value().isNotEmpty() }

        router.showMovieDetails(IdentityFactory.fromId("m1"), null, null, false)
        val movie = open()
        assertTrue(movie.showsText("The Long Road"))
        // The movie's bookmark may appear only after its data loads, so the test waits for it
        // before clicking.
        waitFor { movie.findViewById<View>(R.id.bookmark).isShown }
        movie.findViewById<View>(R.id.bookmark).also { assertTrue(it.isShown) }.performClick()
        waitFor { ApiUser().favoriteIds("movies", 10).toBlocking().value().isNotEmpty() }

        router.showFavoriteChannels(null)
        val channels = open().adapter(R.id.list)
        // Waits on the channel's id, then asserts on its name, so the test checks both that the
        // item arrived and what it shows.
        waitFor { channels.items().any { it is ShortChannelItem && it.id == "ch2" } }
        assertTrue(channels.items().toString(), channels.items().any { it is ShortChannelItem && it.name == "Sport" })

        router.showFavoriteMovies(null)
        val movies = open().adapter(R.id.list)
        waitFor { movies.items().any { it is ShortMoviePosterItem } }
        assertTrue(movies.items().toString(), movies.items().any { it is ShortMoviePosterItem && it.name == "The Long Road" })
    }

    @Test
    fun continueWatchingListsTheEpisodeAndTheMovieWithTheirTitles() {
        signIn()
        // As the player's WatchProgressSaver saves them.
        ApiUser().saveWatchProgress("episodes", "e1", 600, 2700).toBlocking().value()
        // Both progress entries are saved with blocking calls before the page opens, so its first
        // load should include both.
        ApiUser().saveWatchProgress("movies", "m1", 900, 5400).toBlocking().value()

        router.showContinueWatching()
        val list = open().findViewById<RecyclerView>(R.id.list)
        val adapter = list.adapter as DiffAdapter
        // Waits for exactly two WatchedItem entries, then looks for one of each kind.
        waitFor { adapter.items().count { it is WatchedItem } == 2 }
        val items = adapter.items()
        val episode = items.indexOfFirst { it is WatchedItem.Episode }
        val movie = items.indexOfFirst { it is WatchedItem.Movie }
        assertTrue(items.toString(), episode >= 0 && movie >= 0)
        // Binds each item's view and checks its texts, covering what the bound card actually
        // displays.
        assertTrue(texts(list.boundItem(episode)).containsAll(listOf("Arrival", "Episode 1")))
        assertTrue(texts(list.boundItem(movie)).contains("The Long Road"))
    }

    @Test
    fun aMatchOfTheCalendarOpensItsDetails() {
        router.showCompetitionMatches("cp1")
        val list = open().findViewById<RecyclerView>(R.id.list)
        val adapter = list.adapter as DiffAdapter
        waitFor { adapter.items().any { it is CardItem2 } }
        val match = adapter.items().indexOfFirst { it is CardItem2 }
        assertTrue(adapter.items().toString(), match >= 0)

        // Clicks the bound card of the first match; the page it starts is taken by the next
        // open().
        list.boundItem(match).performClick()
        val details = open()
        assertTrue(details.showsText("Red Lions"))
        assertTrue(details.showsText("Blue Eagles"))
    }

    @Test
    fun unknownIdsLeaveTheirScreensOpen() {
        // The server answers 400 invalid_api_parameter: the client's error message is shown.
        Deeplink.handle(Uri.parse("talnemex://program_events/nosuch"), router)
        // Opened from a deep link to an unknown event id; the screen must stay open and show an
        // alert dialog.
        val event = open()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(event.isFinishing)

        router.showMovieDetails(IdentityFactory.fromId("nosuch"), null, null, false)
        val movie = open()
        // Waits for a dialog other than the first one, which means the movie screen raised its
        // own.
        waitFor { ShadowDialog.getLatestDialog() != dialog }
        assertFalse(movie.isFinishing)
        // The title stays empty because no movie data arrived.
        assertEquals("", movie.findViewById<TextView>(R.id.title).text.toString())
    }
}
