package com.talnemex

import com.talnemex.leanback.R

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepFragment
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedActionsStylist
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.PhoneTestSupport.Pace
import com.talnemex.PhoneTestSupport.app
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.texts
import com.talnemex.PhoneTestSupport.waitFor
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.talnemex.activity.LauncherActivity
import com.talnemex.androidtv.activity.MainScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.Server
import java.util.Collections

/**
 * What the TV tests that go through the screens by the remote share: the TV start, the screen a step opened, OK and
 * other keys on the focused view, and typing into a guided step's input. The server and waits are PhoneTestSupport's.
 */
object TvTestSupport {
    /** What [get] gives once it gives something, or fails with [what]. */
    fun <T> waitForValue(what: String, pace: Pace = Pace(), get: () -> T?): T {
        var value: T? = null
        waitFor(pace, { "no $what" }) { value = get(); value != null }
        return value!!
    }

    /** The screen the last step opened, which must be [type], started as the system starts it. */
    fun <T : Activity> opened(type: Class<T>, pace: Pace = Pace()): T {
        val intent = waitForValue("screen opened ($type)", pace) { shadowOf(app).nextStartedActivity }
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The TV start: the launcher opens the main screen. */
    fun tvStart(): MainScreenActivity {
        idle()
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        return opened(MainScreenActivity::class.java)
    }

    private val arrows = mapOf(KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
        KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT)

    /**
     * A remote's key pressed and released on [activity], which hands it to the focused view; an arrow that nothing took
     * moves the focus as the window's input stage does (Robolectric hands keys to the views only). With [busyMs], the
     * main thread is that long busy after the key (a slow device), so what the key started in the background comes first.
     */
    fun key(activity: Activity, code: Int, busyMs: Long = 0) {
        val handled = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)) or activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        if (!handled) arrows[code]?.let { direction ->
            activity.window.decorView.findFocus()?.let { it.focusSearch(direction)?.requestFocus(direction) }
                ?: activity.window.decorView.restoreDefaultFocus()
        }
        Thread.sleep(busyMs)
        idle()
    }

    /** [text] typed on a remote's keyboard into the focused view of [window]: a key pressed and released a character. */
    fun typeKeys(window: Window.Callback, text: String) {
        for (c in text) {
            val code = if (c.isDigit()) KeyEvent.KEYCODE_0 + (c - '0') else KeyEvent.KEYCODE_A + (c.uppercaseChar() - 'A')
            val meta = if (c.isUpperCase()) KeyEvent.META_SHIFT_ON or KeyEvent.META_SHIFT_LEFT_ON else 0
            window.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta))
            window.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta))
            idle()
        }
    }

    /** Fails unless each of [views] is drawn on the screen, not clipped away, and none overlaps another. */
    fun assertShownApart(vararg views: View) {
        val rects = views.map { view -> Rect().also { assertTrue("$view not drawn", view.isShown && view.getGlobalVisibleRect(it) && !it.isEmpty) } }
        rects.forEachIndexed { i, rect ->
            rects.drop(i + 1).forEach { other -> assertFalse("$rect over $other", Rect.intersects(rect, other)) }
        }
    }

    /** The colour most of [view]'s pixels have as its window draws it (Robolectric's native graphics). */
    fun drawnColour(view: View): Int {
        idle(500)
        val root = view.rootView
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val area = Rect(at[0], at[1], at[0] + view.width, at[1] + view.height).apply { assertTrue("$view on the screen", intersect(0, 0, root.width, root.height)) }
        return (area.left until area.right).flatMap { x -> (area.top until area.bottom).map { y -> screen.getPixel(x, y) } }
            .groupingBy { it }.eachCount().maxByOrNull { it.value }!!.key
    }

    /** Fails unless the focused view of [activity] is drawn in a colour unlike each of [others]' (its neighbours'). */
    fun assertFocusDrawnApart(activity: Activity, vararg others: View) {
        val focused = activity.window.decorView.findFocus()
        val colour = drawnColour(focused)
        others.forEach { assertNotEquals("${texts(focused)} drawn as ${texts(it)}", Integer.toHexString(colour), Integer.toHexString(drawnColour(it))) }
    }

    /** The texts of the focused view of [activity] and its children. */
    fun focusedTexts(activity: Activity): List<String> = activity.window.decorView.findFocus()?.let { texts(it) }.orEmpty()

    /** Presses [code] until the focused view shows a text holding [text]. */
    fun keyTo(activity: Activity, code: Int, text: String, pace: Pace = Pace()) =
        waitFor(pace, { "no focus on $text, at ${focusedTexts(activity)}" }) {
            focusedTexts(activity).any { text in it }.also { if (!it) key(activity, code) }
        }

    /**
     * Whether the focused view of [activity], as drawn once its focus has grown it, lies whole inside what each of its
     * parents lets it draw in (their bounds, less their padding where they clip to it); false while it has not grown.
     */
    fun focusedDrawnWhole(activity: Activity): Boolean {
        idle(1000)
        val focused = activity.window.decorView.findFocus() ?: return false
        fun onScreen(view: View, width: Float = view.width.toFloat(), height: Float = view.height.toFloat()) =
            IntArray(2).also { view.getLocationOnScreen(it) }.let { RectF(it[0].toFloat(), it[1].toFloat(), it[0] + width, it[1] + height) }
        val drawn = onScreen(focused, focused.width * focused.scaleX, focused.height * focused.scaleY)
        return focused.scaleX > 1 && generateSequence(focused.parent as? ViewGroup) { it.parent as? ViewGroup }.all { parent ->
            val area = onScreen(parent)
            if (parent.clipToPadding) area.set(area.left + parent.paddingLeft, area.top + parent.paddingTop, area.right - parent.paddingRight, area.bottom - parent.paddingBottom)
            area.contains(drawn)
        }
    }

    /** The menu's entry [name] on the main screen [main], once listed, takes the focus, and its page shows beside it. */
    fun menuTo(main: Activity, name: String) {
        val menu = main.findViewById<RecyclerView>(R.id.menuList)
        waitForValue("menu entry $name") { (0 until menu.childCount).map { menu.getChildAt(it) }.firstOrNull { name in texts(it) } }.requestFocus()
        idle()
    }

    /** The focus moved to [view], as the remote's arrows move it, and OK pressed on it. */
    fun press(activity: Activity, view: View) {
        view.requestFocusFromTouch()
        assertTrue("focus on $view", view.hasFocus())
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
    }

    /** The shown text [text], or the nearest parent of it that takes a click (a button, a list's item). */
    private fun shown(activity: Activity, text: String): View? {
        val views = mutableListOf<View>()
        find(activity.window.decorView) { if (it is TextView && it.text.toString() == text && it.isShown) views += it; false }
        return views.firstNotNullOfOrNull { generateSequence(it) { v -> v.parent as? View }.firstOrNull { v -> v.isClickable } }
            ?: views.firstOrNull()
    }

    fun pressText(activity: Activity, text: String) = press(activity, waitForValue("\"$text\" shown") { shown(activity, text) })

    /**
     * Types [text] into the input at [index] of the guided step on [activity]: OK opens its editor, and the edit ends
     * with the text in the action, as leanback's editor leaves it, handed to the step.
     */
    fun type(activity: Activity, index: Int, text: String) {
        val list = waitForValue("guided actions") {
            find(activity.window.decorView) { it.id == androidx.leanback.R.id.guidedactions_list && it.isShown } as RecyclerView?
        }
        val item = waitForValue("action $index") { list.findViewHolderForAdapterPosition(index) } as GuidedActionsStylist.ViewHolder
        press(activity, item.itemView)
        val action = item.action
        assertTrue("action $index is no input", action.isEditable)
        action.title = text
        action.editTitle = text
        (activity as? FragmentActivity)?.let { GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(it.supportFragmentManager) }
            ?.onGuidedActionEditedAndProceed(action)
            ?: GuidedStepFragment.getCurrentGuidedStepFragment(activity.fragmentManager)!!.onGuidedActionEditedAndProceed(action)
        idle()
    }

    /** A field of the server's user [username] (its issued codes, whether it is confirmed). */
    fun userField(server: Server, username: String, field: String): Any? {
        val users = Server::class.java.getDeclaredField("users").apply { isAccessible = true }.get(server) as Map<*, *>
        val user = users[username] ?: return null
        return user.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(user)
    }

    /** The paths and queries [server] is asked for from now on: its handler wrapped. */
    fun requestsTo(server: Server): List<String> {
        val asked = Collections.synchronizedList(mutableListOf<String>())
        val http = Server::class.java.getDeclaredField("http").apply { isAccessible = true }.get(server) as HttpServer
        val handle = Server::class.java.getDeclaredMethod("handle", HttpExchange::class.java).apply { isAccessible = true }
        http.removeContext("/")
        http.createContext("/") { asked += "${it.requestURI.path}?${it.requestURI.query}"; handle.invoke(server, it) }
        return asked
    }
}
