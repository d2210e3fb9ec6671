/*
 * Tests of the main screen's side menu against a local Server. Each test starts fresh through
 * startMainScreen, which runs LauncherActivity and builds MainScreenActivity from the intent it
 * starts. Helpers read the menu's RecyclerView entries by their name label, the fragment in the
 * content slot, and the visible texts. waitFor idles the main looper until a getter returns
 * non-null. The tests check the menu order and the page shown for each focused entry, and page
 * actions arriving as RouterImpl intents through newIntent. They also check that the Movies list
 * has the same top and height whether it opens with the menu settled or sliding in.
 */
package com.talnemex.androidtv.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.activity.LauncherActivity
import com.talnemex.androidtv.fragment.ArchiveFragment
import com.talnemex.androidtv.fragment.BlocksFragment
import com.talnemex.androidtv.fragment.MoviesFragment
import com.talnemex.androidtv.fragment.SettingsFragment
import com.talnemex.api.ServerUrl
import com.talnemex.leanback.R
import com.talnemex.v3.navigation.RouterImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import server.Server
import java.time.Duration

/**
 * The main screen's menu from the start: the backend's page of blocks and the app's own pages it names, each shown
 * when its entry takes focus; and a route with a page action (the archive, the settings) showing that page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class MainScreenMenuTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
    }

    @After
    fun tearDown() = server.stop()

    private fun startMainScreen(): ActivityController<MainScreenActivity> {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        // The launcher opens the main screen by starting an activity, so its intent is taken from
        // the application's queue and used to build MainScreenActivity.
        val page = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(MainScreenActivity::class.java.name, page.component!!.className)
        return Robolectric.buildActivity(MainScreenActivity::class.java, page).setup()
    }

    /**
     * Polls up to 400 times at 25 ms, about 10 s, idling the main looper first so posted callbacks
     * run. After the loop it makes one last get and then throws AssertionError, so null never
     * reaches the caller.
     */
    private fun <T> waitFor(get: () -> T?): T {
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(25)
        }
        return get() ?: throw AssertionError("timed out")
    }

    /**
     * Returns only the entry views the RecyclerView currently has attached, not every adapter
     * item.
     */
    private fun MainScreenActivity.menuEntries(): List<View> {
        val menu = findViewById<RecyclerView>(R.id.menuList)
        return (0 until menu.childCount).map { menu.getChildAt(it) }
    }

    private fun View.name() = findViewById<TextView>(R.id.name).text.toString()

    /**
     * The page is whichever fragment currently sits in R.id.content, or null while none is
     * attached.
     */
    private fun MainScreenActivity.page(): Fragment? = supportFragmentManager.findFragmentById(R.id.content)

    private fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    @Test
    fun menuListsTheBackendAndBuiltInPagesAndShowsTheFocusedOne() {
        val main = startMainScreen().get()
        // Waits until Settings is among the laid-out entries, so the comparison below runs against
        // a filled list.
        val names = waitFor { main.menuEntries().map { it.name() }.takeIf { "Settings" in it } }
        assertEquals(listOf("Main", "Movies", "Series", "TV guide", "Archive", "Subscriptions", "Settings"), names)
        waitFor { main.page() as? BlocksFragment }
        // The rows below the first show at their size, without scrolling.
        waitFor { texts(main.findViewById(R.id.content)).takeIf { "Free channels" in it } }

        // Focus alone, without a click, switches the content to that entry's page.
        main.menuEntries().first { it.name() == "Archive" }.requestFocus()
        waitFor { main.page() as? ArchiveFragment }
        main.menuEntries().first { it.name() == "Main" }.requestFocus()
        waitFor { main.page() as? BlocksFragment }
    }

    @Test
    fun routesWithAPageActionShowThatPage() {
        val controller = startMainScreen()
        val main = controller.get()
        waitFor { main.page() as? BlocksFragment }

        // The router starts a new MainScreenActivity intent instead of switching the page in
        // place; the test delivers it to the running controller with newIntent.
        RouterImpl(main).showArchive()
        val archive: Intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(MainScreenActivity::class.java.name, archive.component!!.className)
        controller.newIntent(archive)
        waitFor { main.page() as? ArchiveFragment }

        // The intent started by requestProfileSwitch, delivered the same way, leads to the
        // Settings page, and the menu keeps its entries.
        RouterImpl(main).requestProfileSwitch("1234")
        controller.newIntent(waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity })
        assertNotNull(waitFor { main.page() as? SettingsFragment })
        assertTrue(main.menuEntries().isNotEmpty())
    }

    @Test
    fun aPageOpenedWhileTheMenuSlidesInHasItsListWhereItIsWithoutTheSlide() {
        val main = startMainScreen().get()
        waitFor { main.page() as? BlocksFragment }
        // Fifty 16 ms steps, about 800 ms of frame time, so running animations finish before
        // positions are read.
        fun frames() = repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        fun openMovies(): List<Int> {
            main.menuEntries().first { it.name() == "Movies" }.requestFocus()
            val list = waitFor { (main.page() as? MoviesFragment)?.view?.findViewById<View>(R.id.list) }
            frames()
            // Returns the list's top within its parent and its height, both taken after the frames
            // have run.
            return listOf(list.top, list.height)
        }
        val shown = openMovies()
        // Beside the shown menu the list is zoomed out; its top margin pulls it up, so its focus line stays in place.
        val list = (main.page() as MoviesFragment).requireView().findViewById<View>(R.id.list)
        assertTrue((list.layoutParams as ViewGroup.MarginLayoutParams).topMargin < 0)
        main.menuEntries().first { it.name() == "Main" }.requestFocus()
        waitFor { main.page() as? BlocksFragment }
        // Focus on the page hides the menu; Movies then opens while the menu slides back in.
        main.findViewById<View>(R.id.content).requestFocus()
        frames()
        // The second opening happens while the menu slides in; equal values mean the list's layout
        // does not depend on where the slide was.
        assertEquals(shown, openMovies())
    }
}
