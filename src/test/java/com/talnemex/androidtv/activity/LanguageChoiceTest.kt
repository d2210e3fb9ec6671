/*
 * Drives a language change end to end against a local Server. The launcher opens the main screen,
 * the menu moves to Settings, and Language opens LanguageChoiceActivity, where a language is
 * picked. The test checks that the app restarts through LauncherActivity and that its process is
 * killed. It then stands in for the new process by applying the stored language to the resources,
 * runs the launcher again with the restart intent and reads the settings page's texts. setUp and
 * tearDown give each test its own server on a free port.
 */
package com.talnemex.androidtv.activity

import android.content.Intent
import android.os.Process
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.TvTestSupport.menuTo
import com.talnemex.TvTestSupport.opened
import com.talnemex.TvTestSupport.pressText
import com.talnemex.TvTestSupport.waitForValue
import com.talnemex.activity.LauncherActivity
import com.talnemex.androidtv.fragment.SettingsFragment
import com.talnemex.androidtv.screens.languageChoice.LanguageChoiceActivity
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.baselib.app.ApplicationBase
import com.talnemex.leanback.R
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess
import server.Server

/** The language chosen in the TV's settings (Settings, then Language) is the one the screens show after the restart. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class, qualifiers = "w960dp-h540dp-television")
class LanguageChoiceTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
    }

    @After
    fun tearDown() = server.stop()

    /** The launcher started by [launch], then the main screen it opens, on its Settings page. */
    private fun settingsFromTheLauncher(launch: Intent?): MainScreenActivity {
        Robolectric.buildActivity(LauncherActivity::class.java, launch).setup()
        val main = opened(MainScreenActivity::class.java)
        menuTo(main, "Settings")
        // Menu navigation completes asynchronously, so the helper waits until the content slot
        // holds a SettingsFragment before callers press its entries.
        waitForValue("settings page") { main.supportFragmentManager.findFragmentById(R.id.content) as? SettingsFragment }
        return main
    }

    @Test
    fun russianChosenInSettingsShowsAfterTheRestart() {
        val main = settingsFromTheLauncher(null)
        pressText(main, "Language")
        pressText(opened(LanguageChoiceActivity::class.java), "Русский")
        // Lets queued work run so the choice can be stored and the restart issued before the next
        // started intent is read.
        idle(2000)
        val restart = nextStarted()
        // The restart goes back to LauncherActivity, and ShadowProcess records the kill of the
        // current process, so the screen is not merely recreated in place.
        assertEquals(LauncherActivity::class.java.name, restart.component!!.className)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))

        // The new process starts the app again, whose ApplicationBase.onCreate applies the stored language.
        ApplicationBase.getInstance().applyLanguage(RuntimeEnvironment.getApplication().resources)
        // The restart intent is handed to the launcher, as the new process would receive it.
        val again = settingsFromTheLauncher(restart)
        // Waits until the Russian Language entry appears, then checks for the Russian Settings
        // title and that neither English label remains.
        val shown = waitForTexts(again.findViewById(R.id.content)) { "Язык" in it }
        assertTrue(shown.toString(), "Настройки" in shown)
        assertFalse(shown.toString(), "Language" in shown || "Settings" in shown)
    }
}
