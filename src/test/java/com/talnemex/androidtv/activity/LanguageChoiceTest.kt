package com.talnemex.androidtv.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.activity.LauncherActivity
import com.talnemex.androidtv.fragment.SettingsFragment
import com.talnemex.androidtv.screens.languageChoice.LanguageChoiceActivity
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.baselib.app.ApplicationBase
import com.talnemex.leanback.ViewIds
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
import org.robolectric.shadows.ShadowProcess
import server.Server
import java.time.Duration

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

    private fun <T> waitFor(get: () -> T?): T {
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(25)
        }
        return get() ?: throw AssertionError("timed out")
    }

    private fun nextStarted(): Intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    /** The launcher started by [launch], then the main screen it opens, on its Settings page. */
    private fun settingsFromTheLauncher(launch: Intent?): MainScreenActivity {
        Robolectric.buildActivity(LauncherActivity::class.java, launch).setup()
        val main = Robolectric.buildActivity(MainScreenActivity::class.java, nextStarted()).setup().get()
        val menu = main.findViewById<RecyclerView>(ViewIds.menuList)
        waitFor { (0 until menu.childCount).map { menu.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(ViewIds.name).text.toString() == "Settings" } }.requestFocus()
        waitFor { main.supportFragmentManager.findFragmentById(ViewIds.content) as? SettingsFragment }
        return main
    }

    private fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    private fun focusableWithText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) {
            var v: View? = view
            while (v != null && !v.isFocusable) v = v.parent as? View
            return v
        }
        return (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { focusableWithText(group.getChildAt(it), text) } }
    }

    /** The remote's OK on the entry showing [text]. */
    private fun pressOk(activity: Activity, text: String) {
        waitFor { focusableWithText(activity.window.decorView, text) }.requestFocus()
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun russianChosenInSettingsShowsAfterTheRestart() {
        val main = settingsFromTheLauncher(null)
        pressOk(main, "Language")
        val choice = Robolectric.buildActivity(LanguageChoiceActivity::class.java, nextStarted()).setup().get()
        pressOk(choice, "Русский")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val restart = nextStarted()
        assertEquals(LauncherActivity::class.java.name, restart.component!!.className)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))

        // The new process starts the app again, whose ApplicationBase.onCreate applies the stored language.
        ApplicationBase.getInstance().applyLanguage(RuntimeEnvironment.getApplication().resources)
        val again = settingsFromTheLauncher(restart)
        val shown = waitFor { texts(again.findViewById(ViewIds.content)).takeIf { "Язык" in it } }
        assertTrue(shown.toString(), "Настройки" in shown)
        assertFalse(shown.toString(), "Language" in shown || "Settings" in shown)
    }
}
