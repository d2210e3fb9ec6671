package com.talnemex.androidtv.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.talnemex.activity.DeeplinkStartActivity
import com.talnemex.activity.LauncherActivity
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        // The application's first requests went out before this server was up: the connection comes back, as in
        // StartTvApp. A remote, not a touch screen.
        val app = RuntimeEnvironment.getApplication()
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network))
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    @After
    fun tearDown() {
        ApiClient.getTokenAuthenticator().cleanAccessToken()
        server.stop()
    }

    private fun <T> waitFor(what: String, get: () -> T?): T {
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(25)
        }
        return get() ?: throw AssertionError(what)
    }

    private fun nextStarted(): Intent = waitFor("no screen opened") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    private fun startMainScreen(): MainScreenActivity {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val main = open(nextStarted()) as MainScreenActivity
        waitFor("menu") { texts(main.findViewById(ViewIds.menuList)).takeIf { "Settings" in it } }
        return main
    }

    /**
     * A key as the remote sends it: to the screen first, then, when nothing took an arrow, to the focus search the
     * window's input stage runs (Robolectric hands keys to the views only).
     */
    private fun Activity.key(code: Int, times: Int = 1) = repeat(times) {
        val handled = dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)) or dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        val direction = mapOf(KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT)[code]
        if (!handled && direction != null) {
            focused()?.let { it.focusSearch(direction)?.requestFocus(direction) } ?: window.decorView.restoreDefaultFocus()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Presses [code] until the focused view shows [text]. */
    private fun Activity.keyTo(code: Int, text: String) = waitFor("no focus on $text, at ${focusedTexts()}") {
        if (text in focusedTexts()) true else { key(code); null }
    }

    private fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotEmpty()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    private fun Activity.focused(): View? = window.decorView.findFocus()

    private fun Activity.focusedTexts(): List<String> = focused()?.let { texts(it) }.orEmpty()

    private fun Activity.shows(vararg wanted: String) = waitFor("${wanted.toList()} not in ${texts(window.decorView)}") {
        texts(window.decorView).takeIf { it.containsAll(wanted.toList()) }
    }

    private fun RecyclerView.items() = (adapter as DiffAdapter).let { a -> (0 until a.itemCount).map { a.getItem(it) } }

    @Test
    fun tvGuideListsTheChannelsAndTheSelectedChannelsProgrammesSignedOutAndIn() {
        for (signedIn in listOf(false, true)) {
            if (signedIn) ApiClient.getTokenAuthenticator().handleAccessToken(ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value())
            val main = startMainScreen()
            main.keyTo(KeyEvent.KEYCODE_DPAD_DOWN, "Series")
            main.key(KeyEvent.KEYCODE_DPAD_DOWN)
            val channels = waitFor("channels, signed in: $signedIn") {
                main.findViewById<RecyclerView>(ViewIds.channelsList)?.items()?.filterIsInstance<OnAirSelectableChannelItem>()?.takeIf { it.isNotEmpty() }
            }
            assertEquals(listOf("First", "Sport", "Kids"), channels.map { it.channelItem.channel.name })
            val epg = main.findViewById<RecyclerView>(ViewIds.epg)
            waitFor("programmes shown") {
                val names = epg.items().filterIsInstance<ProgramEventItem>().map { it.name }
                texts(epg).firstOrNull { it in names }
            }
        }
    }

    @Test
    fun moviesAndSeriesShowTheirCardsBelowTheirTitle() {
        val main = startMainScreen()
        for ((page, cards) in listOf("Movies" to listOf("The Long Road", "Night Train"), "Series" to listOf("City Lights"))) {
            main.keyTo(KeyEvent.KEYCODE_DPAD_DOWN, page)
            val list = waitFor("$page list") { main.findViewById<RecyclerView>(ViewIds.list) }
            waitFor("$page cards: ${texts(list)}") { texts(list).takeIf { page in it && it.containsAll(cards) } }
        }
    }

    @Test
    fun collectionsOpenedByLinkListTheirItems() {
        startMainScreen()
        for ((link, items) in listOf("talnemex://collections/c1" to listOf("Popular", "The Long Road", "City Lights", "Night Train"),
            "talnemex://collections/c2" to listOf("Free channels", "First", "Kids"))) {
            Robolectric.buildActivity(DeeplinkStartActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
            val collection = open(nextStarted())
            assertTrue(collection is CollectionDetailsActivity)
            collection.shows(*items.toTypedArray())
        }
    }

    @Test
    fun theMatchesRowCardShowsTheMatchAndOpensItsDetails() {
        val main = startMainScreen()
        main.shows("Matches")
        main.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        main.keyTo(KeyEvent.KEYCODE_DPAD_DOWN, "Red Lions  0")
        assertTrue(main.focusedTexts().toString(), main.focusedTexts().containsAll(listOf("Red Lions  0", "Blue Eagles  0")))
        main.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val details = open(nextStarted())
        assertTrue(details is MatchDetailsActivity)
        details.shows("Derby", "Red Lions", "Blue Eagles", "Derby: first half")
        assertFalse(texts(details.window.decorView).toString(), texts(details.window.decorView).any { "<" in it })
    }
}
