/*
 * Before each test, starts a local Server, points ServerUrl at it, rebuilds the REST provider,
 * signs the seeded user in and hands the token to the client's authenticator. It then clears
 * ProfileCache, so no profile from an earlier test is reused. Each test builds the TV screens
 * directly with Robolectric, feeds them input through helpers that click views or PIN pad digits,
 * and checks both the screen's state and the server's answer through blocking API calls. waitFor
 * is the shared wait: it idles the main looper and sleeps until a condition holds or ten seconds
 * pass. tearDown drops the token before stopping the server.
 */
package com.talnemex.androidtv.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.activity.LauncherActivity
import com.talnemex.androidtv.holders.WatchButtonHolder
import com.talnemex.androidtv.screens.adultCheck.AdultCheckActivity
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiUser
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.leanback.R
import com.talnemex.leanback.activity.ChangePinCodeActivity
import com.talnemex.leanback.activity.ConfirmUserByCodeScreenActivity
import com.talnemex.leanback.activity.CreatePinCodeActivity
import com.talnemex.leanback.activity.DropPinCodeActivity
import com.talnemex.leanback.activity.ResetPasswordConfirmByCodeScreenActivity
import com.talnemex.leanback.activity.ResetPasswordEnterNewScreenActivity
import com.talnemex.pininput.PinCodeLayout
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.navigation.RouterImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/** Password, profile, PIN and adult-check jobs through the real TV screens, signed in as the seeded user against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class, qualifiers = "w960dp-h540dp-television")
class AccountScreensTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        // Called after the URL is set, so the provider it builds uses this test's port.
        ApiAuth.initRestProvider()
        // toBlocking().value() waits for the sign-in answer, so every test starts with a token
        // already held.
        ApiClient.getTokenAuthenticator().handleAccessToken(ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value())
        ProfileCache.invalidate()
    }

    @After
    fun tearDown() {
        ApiClient.getTokenAuthenticator().cleanAccessToken()
        server.stop()
    }

    /**
     * The condition is checked before each idle, so one that is already true returns at once. On
     * timeout the method returns quietly, and the caller's next assertion reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Depth-first search for a TextView whose text equals text; it clicks the nearest clickable
     * ancestor, or the TextView itself if none is clickable, and returns performClick's result.
     * any stops at the first child whose click returned true. The method returns false when
     * nothing matched, so waitFor can retry it until the text appears.
     */
    private fun clickText(view: View, text: String): Boolean {
        if (view is TextView && view.text.toString() == text) {
            var v: View? = view
            while (v != null && !v.isClickable) v = v.parent as? View
            return (v ?: view).performClick()
        }
        return view is ViewGroup && (0 until view.childCount).any { clickText(view.getChildAt(it), text) }
    }

    /**
     * Presses the pad's digit buttons one character at a time, idling the looper after each press
     * so the pad handles it before the next one.
     */
    private fun type(pad: PinCodeLayout, pin: String) {
        val ids = listOf(com.talnemex.pininput.R.id.num0, com.talnemex.pininput.R.id.num1, com.talnemex.pininput.R.id.num2,
            com.talnemex.pininput.R.id.num3, com.talnemex.pininput.R.id.num4, com.talnemex.pininput.R.id.num5,
            com.talnemex.pininput.R.id.num6, com.talnemex.pininput.R.id.num7, com.talnemex.pininput.R.id.num8,
            com.talnemex.pininput.R.id.num9)
        pin.forEach {
            // it - '0' turns a digit character into 0..9 to index ids; for example '5' gives 5 and
            // picks num5.
            pad.findViewById<Button>(ids[it - '0']).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Null while the pad's error view is not VISIBLE, otherwise its text; callers treat null as no
     * error yet.
     */
    private fun pinError(pad: PinCodeLayout) = pad.findViewById<TextView>(com.talnemex.pininput.R.id.error)
        .takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * Asks the server directly whether pin is the current PIN, blocking for the first answer.
     */
    private fun pinValid(pin: String) = ApiUser().validatePin(pin).toBlocking().first().passed

    @Test
    fun changePasswordRefusesAWrongOldOneThenChangesIt() {
        val activity = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        val old = activity.findViewById<TextInputLayout>(R.id.oldPassword)
        val new = activity.findViewById<TextInputLayout>(R.id.newPassword)
        val done = activity.findViewById<View>(R.id.passwordChanged)
        // A wrong old password comes first, so the field's error text is checked before the
        // successful change.
        old.editText!!.setText("wrong")
        new.editText!!.setText("secret99")
        activity.findViewById<Button>(R.id.changePassword).performClick()
        waitFor { old.error != null }
        assertEquals(activity.getString(com.talnemex.lib.R.string.wrong_old_password), old.error)
        old.editText!!.setText("secret1")
        activity.findViewById<Button>(R.id.changePassword).performClick()
        waitFor { done.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, done.visibility)
        // Signing in with the new password shows the server stored the change, not only that the
        // screen showed success.
        assertNotNull(ApiAuth().authorizeUser("9120000001", "secret99").toBlocking().value())
    }

    @Test
    fun pinIsCreatedChangedAfterAWrongOldPinAndDropped() {
        val create = Robolectric.buildActivity(CreatePinCodeActivity::class.java).setup().get()
        val createPad = create.findViewById<PinCodeLayout>(com.talnemex.leanback.R.id.pinInput)
        // The PIN is typed twice, as the new PIN and its repeat, before the screen is expected to
        // close.
        type(createPad, "2580")
        type(createPad, "2580")
        waitFor { create.isFinishing }
        assertTrue("create screen closed", create.isFinishing)
        assertTrue(pinValid("2580"))

        val change = Robolectric.buildActivity(ChangePinCodeActivity::class.java).setup().get()
        val changePad = change.findViewById<PinCodeLayout>(com.talnemex.leanback.R.id.pinLayout)
        // The sequence is old PIN, new PIN and repeat; 1111 is not the PIN just created, so the
        // server should refuse it.
        type(changePad, "1111")
        type(changePad, "1357")
        type(changePad, "1357")
        waitFor { pinError(changePad) != null }
        assertNotNull("a wrong old PIN is refused", pinError(changePad))
        // After the refusal the screen stays open, and the whole sequence is typed again with the
        // right old PIN.
        assertFalse(change.isFinishing)
        type(changePad, "2580")
        type(changePad, "1357")
        type(changePad, "1357")
        waitFor { change.isFinishing }
        assertTrue("change screen closed", change.isFinishing)
        assertTrue(pinValid("1357"))

        val drop = Robolectric.buildActivity(DropPinCodeActivity::class.java).setup().get()
        type(drop.findViewById(com.talnemex.leanback.R.id.pinLayout), "1357")
        waitFor { drop.isFinishing }
        assertTrue("drop screen closed", drop.isFinishing)
        // Once dropped, the last PIN no longer validates on the server.
        assertFalse(pinValid("1357"))
    }

    @Test
    fun profileKeySwitchesToItsProfile() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher runs only to obtain the intent it starts for the main page, which then
        // builds MainScreenActivity.
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        var page: Intent? = null
        // also stores the intent in page while the lambda tests it for non-null, so waiting and
        // capturing happen in one step.
        waitFor { shadowOf(app).nextStartedActivity?.also { page = it } != null }
        val main = Robolectric.buildActivity(MainScreenActivity::class.java, page).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // A down and an up event together make one full F2 press; after it the current profile
        // should become pf-second.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F2))
        var current: String? = null
        // Reads the current profile from ProfileCache each round and keeps its id in current for
        // the assertion.
        waitFor { ProfileCache.getCurrentProfile().toBlocking().value()?.id.also { current = it } == "pf-second" }
        assertEquals("pf-second", current)
    }

    @Test
    fun adultCheckOpensFromTheWatchButtonAndAnswersYesAndNo() {
        // Blocks until the current profile is loaded into the cache before the watch button is
        // used.
        ProfileCache.getCurrentProfile().toBlocking().value()
        // A plain Activity only hosts the button and the router; it is not the screen under test.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val button = Button(host)
        // Binds the holder to an AdultCheckRequired(18) state, so the click should start the adult
        // check.
        WatchButtonHolder(button, RouterImpl(host), { }).bind(WatchAvailabilityState.AdultCheckRequired(18), null, true)
        button.performClick()
        var opened: Intent? = null
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { opened = it } != null }
        assertEquals(AdultCheckActivity::class.java.name, opened?.component?.className)

        // Each pair builds a fresh check screen from the same intent. Yes must finish with
        // RESULT_OK and make the profile's adult flag read true. No must finish with
        // RESULT_CANCELED and make it read false.
        for ((answer, result) in listOf("Yes" to Activity.RESULT_OK, "No" to Activity.RESULT_CANCELED)) {
            val check = Robolectric.buildActivity(AdultCheckActivity::class.java, opened).setup().get()
            // clickText returns false until the answer text is in the view tree, so waitFor
            // repeats it until the click lands.
            waitFor { clickText(check.window.decorView, answer) }
            assertTrue(check.isFinishing)
            assertEquals(answer, result, shadowOf(check).resultCode)
            assertEquals(answer == "Yes", ProfileCache.observeAdult().toBlocking().first())
        }
    }

    @Test
    fun codeAndNewPasswordScreensOpenWithTheExtrasTheRouterGives() {
        val app = RuntimeEnvironment.getApplication()
        val router = RouterImpl(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Each pair is a screen class and the router call that should start it. The loop checks
        // that the intent names that class, and that the screen built from it has not finished
        // right away.
        for ((screen, open) in listOf(
            ResetPasswordConfirmByCodeScreenActivity::class.java to { router.showPasswordResetPhoneConfirmBySmsPage("9120000001") },
            ResetPasswordEnterNewScreenActivity::class.java to { router.showPasswordResetEnterNewPage("9120000001", "1234") },
            // The sign-up's code screen, for a new user not signed in yet.
            ConfirmUserByCodeScreenActivity::class.java to {
                // setUp signed a user in, so the token is dropped first to run the sign-up path
                // without one.
                ApiClient.getTokenAuthenticator().cleanAccessToken()
                router.showUserConfirmationCode("9120000002", "secret2", true, false, UserAvailabilityItem.Type.MSISDN)
            }
        )) {
            open()
            var intent: Intent? = null
            waitFor { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
            assertEquals(screen.name, intent?.component?.className)
            assertFalse(screen.simpleName, Robolectric.buildActivity(screen, intent).setup().get().isFinishing)
        }
    }

    @Test
    fun resetByCallScreenShowsThePhoneToCallFrom() {
        // Built by hand with only the phone extra, so this checks the screen shows that one value.
        val intent = Intent(RuntimeEnvironment.getApplication(), ResetPasswordConfirmByPhoneCallScreenActivity::class.java)
            .putExtra("phone", "9120000001")
        val activity = Robolectric.buildActivity(ResetPasswordConfirmByPhoneCallScreenActivity::class.java, intent).setup().get()
        val phone = activity.findViewById<TextView>(R.id.phone).text.toString()
        // startsWith leaves room for the screen to add text after the number.
        assertTrue(phone, phone.startsWith("9120000001"))
    }
}
