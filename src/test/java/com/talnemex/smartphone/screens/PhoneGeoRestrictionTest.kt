/*
 * Starts the launcher against a server whose seed marks the region unavailable. It checks that the
 * first started activity is the geo-restriction page, that this page shows its texts, and that its
 * Downloads button opens the downloads page in the page container. The server is built here from
 * an edited seed, because the region must already be unavailable when the launcher makes its first
 * request.
 */
package com.talnemex.smartphone.screens

import android.widget.Button
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.useServer
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.activity.LauncherActivity
import com.talnemex.activity.PageContainerActivity
import com.talnemex.app.Page
import com.talnemex.smartphone.screens.geoRestriction.GeoRestrictionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server

/** The phone's start where the backend reports the country unavailable: the phone's geo-restriction page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneGeoRestrictionTest {
    /**
     * Null until the test builds it; tearDown passes it to stop either way.
     */
    private var server: Server? = null

    @After
    fun tearDown() = stop(server)

    @Test
    fun geoRestrictedStartShowsThePhoneRestrictionPageWhoseDownloadsButtonOpensTheDownloads() {
        // The seed's region object is changed before the Server is built from it, so every answer
        // reports the region unavailable.
        val seed = Server.loadSeed(null).apply { getAsJsonObject("region").addProperty("available", false) }
        server = useServer(Server(seed, 60_000).also { it.start(0) })

        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        // The launcher's start is only recorded, so its intent is read here; the action names the
        // page and the component names the activity.
        val page = nextStarted()
        assertEquals(Page.GEO_RESTRICT, page.action)
        assertEquals(GeoRestrictionActivity::class.java.name, page.component!!.className)

        // Built from that intent, so the screen gets what the launcher put in it.
        val screen = Robolectric.buildActivity(GeoRestrictionActivity::class.java, page).setup().get()
        val shown = waitForTexts(screen, "The service is not available in Iran", "Downloads", "Sign in", "Report problem")
        // The build names no international version.
        assertFalse(shown.toString(), "International version" in shown)

        // Finds the button by type and label, because the screen shows "Downloads" as a Button.
        find(screen.window.decorView) { it is Button && it.text.toString() == "Downloads" }!!.performClick()
        val downloads = nextStarted()
        assertEquals(Page.DOWNLOADS, downloads.action)
        assertEquals(PageContainerActivity::class.java.name, downloads.component!!.className)
    }
}
