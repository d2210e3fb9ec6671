package com.talnemex.androidtv.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talnemex.activity.LauncherActivity
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.utils.EulaAcceptedPreference
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/** Issue 27, 8: Settings' Promo from the start, by the remote's keys: an unknown code is refused, a known one opens its products. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvPromoCodeByKeysTest.AppWithBackend::class, qualifiers = "w960dp-h540dp-television")
class TvPromoCodeByKeysTest {
    class AppWithBackend : TvApplication() {
        override fun onCreate() {
            ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
            super.onCreate()
        }
    }

    companion object {
        val server by lazy { Server(Server.loadSeed(null), 3_600_000).apply { start(0) } }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private fun idle(ms: Long = 0) {
        val end = System.currentTimeMillis() + ms
        // The screen's clock moves on with the real one, frame by frame (animations, delays).
        do { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16)); Thread.sleep(10) } while (System.currentTimeMillis() < end)
    }

    private fun waitFor(ms: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { idle(); if (done()) return true }
        return done()
    }

    private fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun Activity.shown() = texts(window.decorView)
    private fun Activity.focused() = window.decorView.findFocus()

    /** A key of the remote: the focused view takes it, else the focus moves as the system moves it. */
    private fun Activity.press(vararg codes: Int) = codes.forEach { code ->
        if (!dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))) {
            val direction = when (code) {
                KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
                KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
                KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
                KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
                else -> null
            }
            direction?.let { focused()?.focusSearch(it)?.requestFocus(it) }
        }
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        idle(150)
    }

    /** Presses [code] until the focused view shows [text]. */
    private fun Activity.pressUntil(code: Int, text: String, times: Int = 8): Boolean {
        repeat(times) {
            if (texts(focused()).any { text in it }) return true
            press(code)
        }
        return texts(focused()).any { text in it }
    }

    /** The activity the last key opened, started as the system starts it. */
    private fun opened(): Activity? {
        var intent: Intent? = null
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        val i = intent ?: return null
        val type = Class.forName(i.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, i).setup().get()
    }

    private fun start(signedIn: Boolean): Activity {
        ApiAuth.initRestProvider()
        if (signedIn) ApiClient.getTokenAuthenticator().handleAccessToken(ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value())
        else ApiClient.getTokenAuthenticator().cleanAccessToken()
        EulaAcceptedPreference.set(true)
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val main = opened()!!
        waitFor { "Popular" in main.shown() }
        idle(500)
        return main
    }

    /** The menu's entry [name] takes the focus (as MainScreenMenuTest moves it); its page shows beside it. */
    private fun Activity.menuTo(name: String) {
        val menu = findViewById<androidx.recyclerview.widget.RecyclerView>(com.talnemex.leanback.ViewIds.menuList)
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { name in texts(it) }.requestFocus()
        idle(1500)
    }

    @Test
    fun promoCodeFromSettingsOpensItsProductsAndAnUnknownOneIsRefused() {
        val main = start(true)
        main.menuTo("Settings")
        main.press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(main.pressUntil(KeyEvent.KEYCODE_DPAD_RIGHT, "Promo", 10))
        main.press(KeyEvent.KEYCODE_DPAD_CENTER)
        val promo = opened()!!
        assertTrue(waitFor { "Activate" in promo.shown() })
        val code = generateSequence(listOf<View>(promo.window.decorView)) { level ->
            level.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.takeIf { it.isNotEmpty() }
        }.flatten().filterIsInstance<android.widget.EditText>().first()

        // The code typed, then the keyboard's Done.
        code.setText("NOPE")
        code.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        assertTrue(promo.shown().toString(), waitFor { "No such promo code" in promo.shown() })

        code.setText("SAVE20")
        code.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        val products = opened()!!
        assertEquals("promo_products", products.intent.action)
        // The products step of the flow, for that code.
        assertTrue(products.shown().toString(), waitFor { "SAVE20" in products.shown() })
    }
}
