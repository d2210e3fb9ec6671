package com.talnemex.androidtv.activity

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.activity.LauncherActivity
import com.talnemex.androidtv.fragment.SettingsFragment
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiHolder
import com.talnemex.api.ServerUrl
import com.talnemex.cache.ProfileCache
import com.talnemex.leanback.ViewIds
import com.talnemex.leanback.activity.ConfirmUserByCodeScreenActivity
import com.talnemex.leanback.activity.CreatePinCodeActivity
import com.talnemex.leanback.activity.ManageAccountActivity
import com.talnemex.leanback.activity.ResetPasswordLoginScreenActivity
import com.talnemex.leanback.activity.SecurityActivity
import com.talnemex.leanback.activity.SignInDefaultActivity
import com.talnemex.leanback.activity.SignUpActivity
import com.talnemex.leanback.views.SignInStepFragment
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.Server

/**
 * J2, J3, J13, J14: the menu's Settings page reached from the start (launcher, main screen, the menu's entry), its cards
 * chosen with the remote's keys: the account's screens, logout, sign-in (no question about an empty number), the add
 * profile card and its editor, a new user's sign-up confirmed by the server's code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class SettingsPageTest {
    companion object {
        val server by lazy { Server(Server.loadSeed(null), 60000).apply { start(0) } }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /** The backend comes up after the app, as build/start.sh starts them. */
    @Before
    fun setUp() {
        ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
        ApiAuth.initRestProvider()
    }

    @After
    fun tearDown() = ApiClient.getTokenAuthenticator().cleanAccessToken()

    private fun signIn() {
        ApiClient.getTokenAuthenticator().handleAccessToken(ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value())
        ProfileCache.invalidate()
    }

    private fun <T> waitFor(get: () -> T?): T {
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(25)
        }
        return get() ?: throw AssertionError("timed out")
    }

    private fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** A key of the remote: what the screen leaves unhandled of an arrow moves the focus, as the window does. */
    private fun press(activity: android.app.Activity, key: Int) {
        if (!activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))) {
            val direction = mapOf(KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT,
                KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN, KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP)[key]
            if (direction != null) activity.window.decorView.findFocus()?.focusSearch(direction)?.requestFocus(direction)
        }
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Launcher, main screen, the menu's Settings entry: the main screen showing the settings page. */
    private fun openSettings(): MainScreenActivity {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val page = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        val main = Robolectric.buildActivity(MainScreenActivity::class.java, page).setup().get()
        val menu = main.findViewById<RecyclerView>(ViewIds.menuList)
        val entry = waitFor { (0 until menu.childCount).map { menu.getChildAt(it) }.firstOrNull { find(it, "Settings") != null } }
        entry.requestFocus()
        waitFor { main.supportFragmentManager.findFragmentById(ViewIds.content) as? SettingsFragment }
        return main
    }

    private fun rows(view: View): List<RecyclerView> = when {
        view is RecyclerView && view.id != ViewIds.list -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Goes along the settings page's rows with the remote's right key to the card titled [title] and presses OK on it. */
    private fun choose(main: MainScreenActivity, title: String) {
        for (row in rows(main.findViewById(ViewIds.content))) {
            waitFor { row.getChildAt(0) }.requestFocus()
            while (row.getChildAdapterPosition(row.focusedChild) > 0) press(main, KeyEvent.KEYCODE_DPAD_LEFT)
            repeat(row.adapter!!.itemCount) {
                shadowOf(Looper.getMainLooper()).idle()
                if (main.window.decorView.findFocus()?.let { find(it, title) } != null) return press(main, KeyEvent.KEYCODE_DPAD_CENTER)
                press(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            }
        }
        throw AssertionError("no card $title")
    }

    private fun <T : android.app.Activity> opened(type: Class<T>): T {
        val intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Goes down [activity]'s list with the remote to the view showing [text] and presses OK on it. */
    private fun ok(activity: android.app.Activity, text: String) {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idle()
            val found = find(activity.window.decorView, text)
            if (found != null) {
                var v: View = found
                while (!v.isFocusable) v = v.parent as View
                v.requestFocus()
                return press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
            }
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        }
        throw AssertionError("no $text")
    }

    private fun step(activity: android.app.Activity) =
        waitFor { activity.fragmentManager.fragments.filterIsInstance<SignInStepFragment>().lastOrNull { it.isVisible } }

    /** Types [text] into the guided input at [index] and ends the edit with the remote's Enter, as its edit field reports it. */
    private fun type(activity: android.app.Activity, index: Int, text: String) {
        val step = step(activity)
        val action = step.actions[index]
        action.title = text
        step.onGuidedActionEditedAndProceed(action)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogTexts(): List<String> = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }

    private fun userField(username: String, field: String): Any? {
        val users = Server::class.java.getDeclaredField("users").apply { isAccessible = true }.get(server) as Map<*, *>
        val user = users[username] ?: return null
        return user.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(user)
    }

    @Test
    fun accountItemsOpenTheirScreensAndLogoutSignsOut() {
        signIn()
        val main = openSettings()
        for ((title, screen) in listOf("Security" to SecurityActivity::class.java, "Change password" to ChangePasswordActivity::class.java,
                "Manage account" to ManageAccountActivity::class.java)) {
            choose(main, title)
            val page = opened(screen)
            assertFalse(title, page.isFinishing)
            if (page is SecurityActivity) {
                // The PIN row's Enabled choice opens the PIN create screen.
                ok(page, "PIN")
                ok(page, "Enabled")
                assertFalse(opened(CreatePinCodeActivity::class.java).isFinishing)
            }
        }
        choose(main, "Logout")
        waitFor { true.takeIf { !ApiHolder.SessionState.isLoggedIn() } }
    }

    @Test
    fun signInItemOpensTheSignInPageWhichAsksNothingAboutAnEmptyNumber() {
        val main = openSettings()
        choose(main, "Sign in")
        val signIn = opened(SignInDefaultActivity::class.java)
        // The number left empty: its edit ends with nothing typed.
        type(signIn, 0, "")
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(emptyList<String>(), dialogTexts())
        ok(signIn, "Forgot your password?")
        assertFalse(opened(ResetPasswordLoginScreenActivity::class.java).isFinishing)
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(emptyList<String>(), dialogTexts())
    }

    @Test
    fun addProfileCardOpensTheEditorWhichRefusesAnEmptyName() {
        signIn()
        val main = openSettings()
        // The profile row, which shows the profiles once they are loaded.
        val profiles = waitFor { rows(main.findViewById(ViewIds.content)).firstOrNull { "Demo" in texts(it) } }
        waitFor { profiles.getChildAt(0) }.requestFocus()
        // Demo, Second, then the card for a new profile.
        repeat(2) { press(main, KeyEvent.KEYCODE_DPAD_RIGHT) }
        assertEquals(2, profiles.getChildAdapterPosition(profiles.focusedChild))
        press(main, KeyEvent.KEYCODE_DPAD_CENTER)
        val editor = opened(ProfileEditorActivity::class.java)
        ok(editor, "Create")
        waitFor { true.takeIf { "Enter your name" in texts(editor.window.decorView) } }
        assertFalse(editor.isFinishing)
    }

    @Test
    fun newUserSignsUpConfirmsWithTheServersCodeAndIsSignedIn() {
        val main = openSettings()
        choose(main, "Sign in")
        ok(opened(SignInDefaultActivity::class.java), "Sign up")
        val signUp = opened(SignUpActivity::class.java)
        type(signUp, 0, "9120000077")
        type(signUp, 1, "secret77")
        ok(signUp, "Continue")
        // Continue no longer ends the screen: the license step shows, and its Accept goes on to the code.
        ok(signUp, "Accept")
        val confirm = opened(ConfirmUserByCodeScreenActivity::class.java)
        type(confirm, 0, "0000")
        waitFor { true.takeIf { "Invalid confirmation code" in texts(confirm.window.decorView) } }
        assertEquals(false, userField("9120000077", "confirmed"))
        type(confirm, 0, userField("9120000077", "confirmCode") as String)
        waitFor { true.takeIf { ApiHolder.SessionState.isLoggedIn() } }
        assertEquals(true, userField("9120000077", "confirmed"))
    }
}
