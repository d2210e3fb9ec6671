package com.talnemex.androidtv.activity

import android.view.KeyEvent
import com.talnemex.PhoneTestSupport.Pace
import com.talnemex.PhoneTestSupport.app
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.phoneStart
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.PhoneTestSupport.useServer
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.TvTestSupport.key
import com.talnemex.TvTestSupport.opened
import com.talnemex.TvTestSupport.pressText
import com.talnemex.TvTestSupport.tvStart
import com.talnemex.TvTestSupport.type
import com.talnemex.api.ApiAuth
import com.talnemex.leanback.R
import com.talnemex.leanback.activity.ResetPasswordEnterNewScreenActivity
import com.talnemex.leanback.activity.ResetPasswordLoginScreenActivity
import com.talnemex.leanback.activity.SignInDefaultActivity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.talnemex.PhoneTestSupport.find
import com.talnemex.utils.AuthConfigManager
import org.robolectric.Robolectric
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server

/**
 * A password reset on the TV by the remote, where the server's config confirms a reset by the user's phone call:
 * the call screen, the stand-in's call, the new password and a sign-in with it. A class of its own: the app keeps the
 * config it loaded.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvResetByPhoneCallTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        val seed = Server.loadSeed(null)
        seed.getAsJsonObject("android_config").addProperty("reset_confirmation", "phone_call")
        server = useServer(Server(seed, 60_000).also { it.start(0) })
    }

    @After
    fun tearDown() = stop(server)

    @Test
    fun passwordResetConfirmedByThePhoneCall() {
        key(tvStart(), KeyEvent.KEYCODE_F1)
        val signIn = opened(SignInDefaultActivity::class.java)
        type(signIn, 0, "9120000001")
        pressText(signIn, signIn.getString(R.string.forgot_your_password_question))
        val find = opened(ResetPasswordLoginScreenActivity::class.java)
        pressText(find, find.getString(R.string.find_my_account))

        val call = opened(ResetPasswordConfirmByPhoneCallScreenActivity::class.java)
        waitForTexts(call, call.getString(R.string.reset_by_call_instruction))
        server.phoneCall("9120000001")
        // The screen asks the server every 5 s whether the call came.
        val enterNew = opened(ResetPasswordEnterNewScreenActivity::class.java, Pace(tries = 300))
        type(enterNew, 0, "secret77")
        opened(SignInDefaultActivity::class.java)
        assertNotNull(ApiAuth().authorizeUser("9120000001", "secret77").toBlocking().value())
    }

    @Test
    fun aUserNotConfirmedSigningInIsAskedToCallFromTheNumber() {
        key(tvStart(), KeyEvent.KEYCODE_F1)
        val signIn = opened(SignInDefaultActivity::class.java)
        type(signIn, 0, "9120000002")
        type(signIn, 1, "secret2")
        pressText(signIn, signIn.getString(R.string.sign_in_action))
        val call = opened(ConfirmUserByPhoneCallScreenActivity::class.java)
        waitForTexts(call, call.getString(R.string.confirm_by_call_instruction), "9120000002")
        // The call made, the screen (asking every 5 s) says so before it goes on to the main screen.
        server.phoneCall("9120000002")
        val completed = call.findViewById<TextView>(R.id.completed)
        waitFor(Pace(tries = 300)) { completed.visibility == View.VISIBLE }
        assertEquals(call.getString(R.string.confirm_by_call_completed), completed.text.toString())
    }

    /** The phone's sign-in page, from the drawer's header, for the same account. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun onThePhoneAUserNotConfirmedSigningInIsAskedToCallFromTheNumber() {
        val container = phoneStart()
        // The phone's sign-in page is registered once the server's sign-in config has come (the app started before the server).
        AuthConfigManager.getConfigAsync().toBlocking().value()
        com.talnemex.smartphone.LibraryInit().onReceive(app, Intent())
        idle()
        container.findViewById<DrawerLayout>(com.talnemex.smartphone.R.id.drawer_layout).openDrawer(Gravity.START, false)
        waitForTexts(container, "Sign in")
        container.findViewById<View>(com.talnemex.smartphone.R.id.signIn).performClick()
        val signIn = Robolectric.buildActivity(com.talnemex.v3.activity.SignInDefaultActivity::class.java, nextStarted()).setup().get()
        signIn.findViewById<EditText>(com.talnemex.smartphone.R.id.phone).setText("9120000002")
        signIn.findViewById<EditText>(com.talnemex.smartphone.R.id.password).setText("secret2")
        (find(signIn.window.decorView) { it is Button && it.text.toString() == "Sign in" } as Button).performClick()
        val call = opened(ConfirmUserByPhoneCallScreenActivity::class.java)
        waitForTexts(call, call.getString(R.string.confirm_by_call_instruction), "9120000002")
    }
}
