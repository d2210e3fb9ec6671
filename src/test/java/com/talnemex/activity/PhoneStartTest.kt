/*
 * Drives the phone layout end to end: the launcher runs against a server started through
 * PhoneTestSupport, and the page container is built from the intent the launcher starts. The test
 * opens the navigation drawer, waits for menu and page texts, clicks the Movies entry and waits
 * for that page's items. A server is created before each test and stopped after it, so no backend
 * state carries from one test to the next.
 */
package com.talnemex.activity

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.talnemex.PhoneTestSupport.Pace
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.waitForTexts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server

/**
 * The phone's start: on a phone-sized screen the launcher opens the main page in the page container, whose menu
 * lists the backend's pages; a menu page opens in place and lists its items.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneStartTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = stop(server)

    @Test
    fun launcherOpensTheMainPageWithTheMenuAndAMenuPageOpensInPlace() {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        // Pace(pauseMs = 25) sets the pause between polls while nextStarted waits for the
        // launcher's intent.
        val page = nextStarted(Pace(pauseMs = 25))
        assertEquals(page.toString(), PageContainerActivity::class.java.name, page.component!!.className)

        // Builds the container from the launcher's own intent, so it gets the same extras the
        // launcher chose.
        val container = Robolectric.buildActivity(PageContainerActivity::class.java, page).setup().get()
        // Opening without animation (false) puts the menu rows in the view tree at once.
        container.findViewById<DrawerLayout>(com.talnemex.smartphone.R.id.drawer_layout).openDrawer(Gravity.START, false)
        val texts = waitForTexts(container, "The Long Road", "Watch later")
        assertTrue(texts.toString(), texts.containsAll(listOf("Main", "Movies", "Series", "Subscriptions", "Watch later", "Football tonight", "The Long Road")))

        // Clicks the parent of the Movies label, the row that holds it, rather than the label
        // itself.
        find(container.window.decorView) { it is TextView && it.text.toString() == "Movies" }!!.let { (it.parent as View).performClick() }
        val movies = waitForTexts(container, "Night Train")
        assertTrue(movies.toString(), movies.contains("Night Train"))
        // The title switching to Movies shows the page opened in this same container activity.
        assertEquals("Movies", container.title)
    }
}
