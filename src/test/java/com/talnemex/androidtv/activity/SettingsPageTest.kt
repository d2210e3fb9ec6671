package com.talnemex.androidtv.activity

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.talnemex.PhoneTestSupport
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.signOut
import com.talnemex.PhoneTestSupport.texts
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.PhoneTestSupport.waitForTexts
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.TvTestSupport.assertFocusDrawnApart
import com.talnemex.TvTestSupport.assertShownApart
import com.talnemex.TvTestSupport.focusedTexts
import com.talnemex.TvTestSupport.key
import com.talnemex.TvTestSupport.keyTo
import com.talnemex.TvTestSupport.menuTo
import com.talnemex.TvTestSupport.opened
import com.talnemex.TvTestSupport.tvStart
import com.talnemex.TvTestSupport.type
import com.talnemex.TvTestSupport.typeKeys
import com.talnemex.TvTestSupport.userField
import com.talnemex.TvTestSupport.waitForValue
import com.talnemex.androidtv.fragment.SettingsFragment
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiHolder
import com.talnemex.api.ServerUrl
import com.talnemex.cache.ProfileCache
import com.talnemex.leanback.R
import com.talnemex.leanback.activity.ConfirmUserByCodeScreenActivity
import com.talnemex.leanback.activity.CreatePinCodeActivity
import com.talnemex.leanback.activity.ManageAccountActivity
import com.talnemex.leanback.activity.ResetPasswordLoginScreenActivity
import com.talnemex.leanback.activity.SecurityActivity
import com.talnemex.leanback.activity.SignInDefaultActivity
import com.talnemex.leanback.activity.SignUpActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.Server

/**
 * The menu's Settings page reached from the start (launcher, main screen, the menu's entry), its cards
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

    /** The backend comes up after the app, as build/start.sh starts them. A remote, not a touch screen. */
    @Before
    fun setUp() {
        ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
        ApiAuth.initRestProvider()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    @After
    fun tearDown() = signOut()

    private fun signIn() {
        PhoneTestSupport.signIn()
        ProfileCache.invalidate()
    }

    /** The view showing [text] under [view]. */
    private fun find(view: View, text: String): View? = find(view) { it is TextView && it.text.toString() == text }

    /** Launcher, main screen, the menu's Settings entry: the main screen showing the settings page. */
    private fun openSettings(): MainScreenActivity {
        val main = tvStart()
        menuTo(main, "Settings")
        waitForValue("settings page") { main.supportFragmentManager.findFragmentById(R.id.content) as? SettingsFragment }
        return main
    }

    private fun rows(view: View): List<RecyclerView> = when {
        view is RecyclerView && view.id != R.id.list -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Goes along the settings page's rows with the remote's right key to the card titled [title] and presses OK on it. */
    private fun choose(main: MainScreenActivity, title: String) {
        for (row in rows(main.findViewById(R.id.content))) {
            waitForValue("row's cards") { row.getChildAt(0) }.requestFocus()
            while (row.getChildAdapterPosition(row.focusedChild) > 0) key(main, KeyEvent.KEYCODE_DPAD_LEFT)
            repeat(row.adapter!!.itemCount) {
                idle()
                if (main.window.decorView.findFocus()?.let { find(it, title) } != null) return key(main, KeyEvent.KEYCODE_DPAD_CENTER)
                key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            }
        }
        throw AssertionError("no card $title")
    }

    /** Goes down [activity]'s list with the remote to the view showing [text] and presses OK on it. */
    private fun ok(activity: android.app.Activity, text: String) {
        repeat(10) {
            idle()
            val found = find(activity.window.decorView, text)
            if (found != null) {
                var v: View = found
                while (!v.isFocusable) v = v.parent as View
                v.requestFocus()
                return key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
            }
            key(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        }
        throw AssertionError("no $text")
    }

    private fun dialogTexts(): List<String> = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }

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
        waitForValue("signed out") { true.takeIf { !ApiHolder.SessionState.isLoggedIn() } }
    }

    @Test
    fun changePasswordCardAsksForTheCurrentThenTheNewPasswordAndShowsTheChangeDone() {
        signIn()
        choose(openSettings(), "Change password")
        val change = opened(ChangePasswordActivity::class.java)
        val fields = mutableListOf<TextInputLayout>()
        find(change.window.decorView) { if (it is TextInputLayout) fields += it; false }
        assertEquals(listOf("Enter the password of your account", "Enter a new password to sign in with"), fields.map { it.hint.toString() })
        // The same password again, which the server takes, so the other tests' sign-in stays.
        fields.forEach { it.editText!!.setText("secret1") }
        ok(change, "Change password")
        waitForTexts(change, "Your password has been changed", "Close")
        ok(change, "Close")
        assertTrue(change.isFinishing)
    }

    @Test
    fun signInItemOpensTheSignInPageWhichAsksNothingAboutAnEmptyNumber() {
        val main = openSettings()
        choose(main, "Sign in")
        val signIn = opened(SignInDefaultActivity::class.java)
        // The number left empty: its edit ends with nothing typed.
        type(signIn, 0, "")
        Thread.sleep(1500)
        idle(2000)
        assertEquals(emptyList<String>(), dialogTexts())
        ok(signIn, "Forgot your password?")
        assertFalse(opened(ResetPasswordLoginScreenActivity::class.java).isFinishing)
        Thread.sleep(1500)
        idle(2000)
        assertEquals(emptyList<String>(), dialogTexts())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun addProfileCardOpensTheEditorWhichRefusesAnEmptyNameAndTheProfileCreatedShowsInTheRow() {
        signIn()
        val main = openSettings()
        // The profile row, which shows the profiles once they are loaded.
        val profiles = waitForValue("profiles") { rows(main.findViewById(R.id.content)).firstOrNull { "Demo" in texts(it) } }
        waitForValue("profile cards") { profiles.getChildAt(0) }.requestFocus()
        // LEFT on the row's first card goes to the menu's entry, and RIGHT back to the card.
        key(main, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(listOf("Settings"), focusedTexts(main))
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(0, profiles.getChildAdapterPosition(profiles.focusedChild))
        // Demo, Second, then the card for a new profile. DOWN goes to the next row and UP back to the card left,
        // on Second and on the row's end, where RIGHT stays.
        for (card in 1..2) {
            key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            if (card == 2) key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            assertEquals(card, profiles.getChildAdapterPosition(profiles.focusedChild))
            key(main, KeyEvent.KEYCODE_DPAD_DOWN)
            assertFalse(profiles.hasFocus())
            key(main, KeyEvent.KEYCODE_DPAD_UP)
            assertEquals(card, profiles.getChildAdapterPosition(profiles.focusedChild))
        }
        key(main, KeyEvent.KEYCODE_DPAD_CENTER)
        val editor = opened(ProfileEditorActivity::class.java)
        // The name field, drawn beside the title and above Create, opens with the focus.
        val name = find(editor.window.decorView) { it is EditText } as EditText
        assertShownApart(find(editor.window.decorView, "New profile")!!, name, find(editor.window.decorView, "Create")!!)
        assertTrue(name.isFocused)
        // Create, focused, drawn unlike the name field above it.
        keyTo(editor, KeyEvent.KEYCODE_DPAD_DOWN, "Create")
        assertFocusDrawnApart(editor, name)
        ok(editor, "Create")
        waitForTexts(editor, "Enter your name")
        assertFalse(editor.isFinishing)
        // A name typed on the remote, then Create: the editor closes and the row, under it all along, lists the new profile.
        key(editor, KeyEvent.KEYCODE_DPAD_UP)
        typeKeys(editor, "Third")
        ok(editor, "Create")
        waitForValue("editor closed") { true.takeIf { editor.isFinishing } }
        // Back on the settings page, the remote goes along the rows to the new profile's card, which opens its editor.
        waitFor(failure = { "no card Third" }) { runCatching { choose(main, "Third") }.isSuccess }
        waitForTexts(opened(ProfileEditorActivity::class.java), "Third")
    }

    @Test
    fun profileEditorsDialogClosesWhenTheSystemRecreatesTheScreen() {
        signIn()
        val main = openSettings()
        waitFor(failure = { "no card Second" }) { runCatching { choose(main, "Second") }.isSuccess }
        val editor = opened(ProfileEditorActivity::class.java)
        ok(editor, "Available content")
        waitForValue("age dialog") { true.takeIf { "Age restrictions" in dialogTexts() } }
        // Recreated as on a configuration change: the screen comes back without the dialog, whose actions are gone.
        editor.recreate()
        idle()
        assertEquals(emptyList<String>(), dialogTexts())
    }

    @Test
    fun rowsShowSeveralCardsAndTheAddProfileCardItsWord() {
        signIn()
        val main = openSettings()
        val profiles = waitForValue("profiles") { rows(main.findViewById(R.id.content)).firstOrNull { "Demo" in texts(it) } }
        val shown = waitForTexts(profiles) { it.containsAll(listOf("Demo", "Second", "New profile")) }
        assertTrue(shown.toString(), shown.containsAll(listOf("Demo", "Second", "New profile")))
        val cards = rows(main.findViewById(R.id.content)).map { texts(it) }
        assertTrue(cards.toString(), cards.size > 1 && cards.all { it.size > 1 })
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
        // Continue does not end the screen: the license step shows, and its Accept goes on to the code.
        ok(signUp, "Accept")
        val confirm = opened(ConfirmUserByCodeScreenActivity::class.java)
        type(confirm, 0, "0000")
        waitForTexts(confirm, "Invalid confirmation code")
        assertEquals(false, userField(server, "9120000077", "confirmed"))
        type(confirm, 0, userField(server, "9120000077", "confirmCode") as String)
        waitForValue("signed in") { true.takeIf { ApiHolder.SessionState.isLoggedIn() } }
        assertEquals(true, userField(server, "9120000077", "confirmed"))
    }
}
