/*
 * Runs the app as LauncherBuildApp, whose resources report R.bool.is_launcher as true, and
 * registers LauncherActivity for HOME intents in the shadow package manager. The test opens the
 * main screen through the launcher. It then starts the launcher again with a HOME intent and
 * expects an intent back to MainScreenActivity carrying Page.LAST_ACTIVITY. Delivering that intent
 * to the running screen shows the HUD, and HudController.close hides it. nextStarted polls the
 * application's started-activity queue for up to about five seconds.
 */
package com.talnemex.androidtv.activity

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Looper
import com.talnemex.R
import com.talnemex.activity.LauncherActivity
import com.talnemex.api.ServerUrl
import com.talnemex.app.Page
import com.talnemex.app.TvApplication
import com.talnemex.libhud.HudController
import com.talnemex.libhud.HudManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings
import server.Server

/**
 * Launcher (set-top-box) mode as a -Dlauncher=true build makes it: LauncherActivity answers HOME and R.bool.is_launcher
 * is true. The HOME key brings the main screen back, which shows the HUD; the HUD closes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LauncherModeHudTest.LauncherBuildApp::class, qualifiers = "w960dp-h540dp-television")
class LauncherModeHudTest {
    /** The app with the launcher build's R.bool.is_launcher. */
    class LauncherBuildApp : TvApplication() {
        /**
         * Built on first use from the real resources' assets, metrics and configuration, so the
         * wrapper is created once and reused by every getResources call.
         */
        private val launcherResources by lazy {
            val base = super.getResources()
            @Suppress("DEPRECATION")
            object : Resources(base.assets, base.displayMetrics, base.configuration) {
                // Only is_launcher is forced to true; every other id falls through to the real
                // resource value.
                override fun getBoolean(id: Int) = id == R.bool.is_launcher || super.getBoolean(id)
            }
        }

        override fun getResources(): Resources = launcherResources
    }

    @Test
    fun homeKeyShowsTheHudAndItCloses() {
        val app = TvApplication.instance
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT)
        // Registers a HOME plus DEFAULT filter for LauncherActivity, so queries for home
        // activities find it.
        shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName(app, LauncherActivity::class.java),
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME); addCategory(Intent.CATEGORY_DEFAULT) })
        // Overlay permission is granted up front, since the HUD is expected to show over the
        // screen.
        ShadowSettings.setCanDrawOverlays(true) // a set-top box's launcher may draw over other apps
        val server = Server(Server.loadSeed(null), 60_000).apply { start(0) }
        try {
            ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
            Robolectric.buildActivity(LauncherActivity::class.java).setup()
            // The first started intent is the main screen; building it here gives a running
            // instance that the later HOME return can be delivered to.
            val main = Robolectric.buildActivity(MainScreenActivity::class.java, nextStarted()).setup()

            // The HOME intent is limited to this package with setPackage before the launcher is
            // started with it a second time.
            Robolectric.buildActivity(LauncherActivity::class.java, home.setPackage(app.packageName)).setup()
            val back = nextStarted()!!
            assertEquals(MainScreenActivity::class.java.name, back.component?.className)
            assertEquals(Page.LAST_ACTIVITY, back.action)
            // newIntent hands the return intent to the already built screen, and the HUD must be
            // visible right after it.
            main.newIntent(back)
            assertTrue(HudManager.isVisible())

            HudController.close()
            assertFalse(HudManager.isVisible())
        } finally {
            server.stop()
        }
    }

    /**
     * Up to 200 rounds of 25 ms, idling the main looper before each read; returns null if nothing
     * was started in that time.
     */
    private fun nextStarted(): Intent? {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(TvApplication.instance).nextStartedActivity?.let { return it }
            Thread.sleep(25)
        }
        return null
    }
}
