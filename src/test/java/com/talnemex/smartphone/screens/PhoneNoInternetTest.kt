package com.talnemex.smartphone.screens

import android.app.Activity
import android.os.Bundle
import com.talnemex.PhoneTestSupport.Pace
import com.talnemex.PhoneTestSupport.app
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.newServer
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.texts
import com.talnemex.PhoneTestSupport.useServer
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.activity.LauncherActivity
import com.talnemex.activity.PageContainerActivity
import com.talnemex.app.Page
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/**
 * The phone's start without a connection: the start page's lookup fails offline and the page container shows the
 * no-internet page, which leaves for the main page once the backend answers again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneNoInternetTest {
    private var server: Server? = null

    @After
    fun tearDown() = stop(server)

    @Test
    fun offlineStartShowsTheNoInternetPageAndTheMainPageOnceTheConnectionReturns() {
        // The app points at a server that is gone.
        useServer(newServer().also { it.stop() }, reconnect = false)
        // The app's init broadcast, which registers the phone's pages, is delivered.
        idle()
        // A launcher restored from its saved state skips the availability check and looks up the start page.
        Robolectric.buildActivity(LauncherActivity::class.java).setup(Bundle())
        val page = nextStarted()
        assertEquals(Page.NO_INTERNET_STUB, page.action)
        assertEquals(PageContainerActivity::class.java.name, page.component!!.className)
        val container = Robolectric.buildActivity(PageContainerActivity::class.java, page).setup().get()
        waitForTexts(container, "No internet connection", "Downloads", "About")

        server = startServer()
        // The main page opens in place, or in a new page container.
        var shown: Activity = container
        waitFor(Pace(400), { "no main page: " + texts(shown.window.decorView) }) {
            shadowOf(app).nextStartedActivity?.let { shown = Robolectric.buildActivity(PageContainerActivity::class.java, it).setup().get() }
            "The Long Road" in texts(shown.window.decorView)
        }
        assertFalse("No internet connection" in texts(shown.window.decorView))
    }
}
