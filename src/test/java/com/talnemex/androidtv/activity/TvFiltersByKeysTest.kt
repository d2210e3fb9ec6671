package com.talnemex.androidtv.activity

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.TvTestSupport.focusedTexts
import com.talnemex.TvTestSupport.key
import com.talnemex.TvTestSupport.keyTo
import com.talnemex.TvTestSupport.opened
import com.talnemex.TvTestSupport.waitForValue
import com.talnemex.activity.LauncherActivity
import com.talnemex.difflist.DiffAdapter
import com.talnemex.leanback.R
import com.talnemex.v3.items.ShortVodItem
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/**
 * From the launcher with the remote's keys, the Movies and Series pages' title opens their filter screen,
 * which lays out every genre; the genre picked there narrows the list. A class of its own: the main screen of another
 * test, left started in the same process, shares the grid's recycled views.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvFiltersByKeysTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = startServer()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    @After
    fun tearDown() = stop(server)

    private fun RecyclerView.items() = (adapter as DiffAdapter).let { a -> (0 until a.itemCount).map { a.getItem(it) } }

    private data class Page(val name: String, val genres: List<String>, val genre: String, val shown: List<String>)

    @Test
    fun moviesAndSeriesTitlesOpenTheirFilterWhoseGenreNarrowsTheList() {
        idle()
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val screen = Robolectric.buildActivity(MainScreenActivity::class.java, nextStarted()).setup()
        val main = screen.get()
        waitForTexts(main.findViewById(R.id.menuList)) { "Settings" in it }
        for ((page, genres, genre, shown) in listOf(Page("Movies", listOf("Drama", "Thriller", "Comedy"), "Thriller", listOf("Night Train")),
            Page("Series", listOf("Drama"), "Drama", listOf("City Lights")))) {
            keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, page)
            val list = waitForValue("$page cards") { main.findViewById<RecyclerView>(R.id.list)?.takeIf { it.items().size > 1 } }
            // The title takes the focus once the filter's options are loaded.
            waitForValue("$page title to focus") { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.title)?.takeIf { it.isFocusable } }
            // Into the page, down to its cards and up to its title.
            key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            key(main, KeyEvent.KEYCODE_DPAD_DOWN)
            waitForValue("$page title focused, at ${focusedTexts(main)}") {
                true.takeIf { main.window.decorView.findFocus()?.id == R.id.title } ?: run { key(main, KeyEvent.KEYCODE_DPAD_UP); null }
            }
            key(main, KeyEvent.KEYCODE_DPAD_CENTER)
            // The filter screen comes over the main screen and goes back to it as the system moves them.
            screen.pause()
            val filters = opened(EditFiltersActivity::class.java)
            screen.stop()
            waitForTexts(filters, "Genres", *genres.toTypedArray())
            keyTo(filters, KeyEvent.KEYCODE_DPAD_DOWN, genre)
            key(filters, KeyEvent.KEYCODE_DPAD_CENTER)
            key(filters, KeyEvent.KEYCODE_BACK)
            screen.restart()
            shadowOf(main).receiveResult(filters.intent, shadowOf(filters).resultCode, shadowOf(filters).resultIntent)
            screen.resume()
            waitForValue("$page narrowed to $shown: ${list.items()}") {
                list.items().filterIsInstance<ShortVodItem>().map { it.name }.takeIf { it == shown }
            }
            key(main, KeyEvent.KEYCODE_DPAD_LEFT)
        }
    }
}
