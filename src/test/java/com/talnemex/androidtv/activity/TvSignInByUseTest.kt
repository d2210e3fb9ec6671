/*
 * Drives the TV sign-in screens by key presses against a local test server that is started before
 * each test and stopped after it, checking what the server recorded as well as what the screens
 * show. Each test reaches the sign-in page through signInPage and types into fields by their
 * index. The codes are read from the server with userField, so the tests never need to know a code
 * in advance. A wrong code built by wrong is always entered first, so one flow checks both the
 * rejection and the acceptance.
 */
package com.talnemex.androidtv.activity

import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.widget.TextView
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.newServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.useServer
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.TvTestSupport.key
import com.talnemex.TvTestSupport.opened
import com.talnemex.TvTestSupport.pressText
import com.talnemex.TvTestSupport.tvStart
import com.talnemex.TvTestSupport.type
import com.talnemex.TvTestSupport.userField
import com.talnemex.TvTestSupport.waitForValue
import com.talnemex.api.ApiClient
import com.talnemex.leanback.R
import com.talnemex.leanback.activity.ConfirmUserByCodeScreenActivity
import com.talnemex.leanback.activity.ResetPasswordConfirmByCodeScreenActivity
import com.talnemex.leanback.activity.ResetPasswordEnterNewScreenActivity
import com.talnemex.leanback.activity.ResetPasswordLoginScreenActivity
import com.talnemex.leanback.activity.SignInDefaultActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server

/**
 * On the TV by the remote, from the start: a user not confirmed yet signing in, and a password reset by the
 * code, each from the sign-in page that F1 opens for a signed-out user.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvSignInByUseTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = useServer(newServer())
    }

    @After
    fun tearDown() = stop(server)

    /**
     * Opens the sign-in page the way a signed-out user does: F1 on the launcher, then a wait until
     * that activity is the one opened.
     */
    private fun signInPage(): SignInDefaultActivity {
        key(tvStart(), KeyEvent.KEYCODE_F1)
        return opened(SignInDefaultActivity::class.java)
    }

    /**
     * Returns a code that surely differs from the real one: "0000" gives "1111", and any other
     * code, such as "4821", gives "0000".
     */
    private fun wrong(code: String) = if (code == "0000") "1111" else "0000"

    @Test
    fun aUserNotConfirmedConfirmsByTheCodeSentAndIsSignedIn() {
        val signIn = signInPage()
        type(signIn, 0, "9120000002")
        type(signIn, 1, "secret2")
        // The password field is found by its text rather than by an id, and waitForValue retries
        // until a shown TextView holds it.
        val password = waitForValue("the password shown") {
            find(signIn.window.decorView) { it is TextView && it.text.toString() == "secret2" && it.isShown } as TextView?
        }
        assertTrue("the password shows masked", password.transformationMethod is PasswordTransformationMethod)
        pressText(signIn, signIn.getString(R.string.sign_in_action))

        val confirm = opened(ConfirmUserByCodeScreenActivity::class.java)
        // The code is read from the server's user record, not from the screen, and exists only
        // once the screen's request has reached the server.
        val code = waitForValue("code sent as the screen opened") { userField(server, "9120000002", "confirmCode") } as String
        type(confirm, 0, wrong(code))
        waitForTexts(confirm, confirm.getString(R.string.invalid_confirmation_code))
        // A rejected code must leave the user unconfirmed on the server, not just show the error
        // message.
        assertEquals(false, userField(server, "9120000002", "confirmed"))

        type(confirm, 0, code)
        // Confirmation closes the confirm screen, then the sign-in page, and in between the token
        // authenticator must report an authorized user.
        assertTrue("the screen closes", waitFor { confirm.isFinishing })
        assertEquals(true, userField(server, "9120000002", "confirmed"))
        assertTrue(ApiClient.getTokenAuthenticator().isUserAuthorized)
        assertTrue("the sign-in page closes", waitFor { signIn.isFinishing })
    }

    @Test
    fun passwordResetSendsTheCodeAsItsScreenOpens() {
        val signIn = signInPage()
        type(signIn, 0, "9120000001")
        pressText(signIn, signIn.getString(R.string.forgot_your_password_question))
        val find = opened(ResetPasswordLoginScreenActivity::class.java)
        pressText(find, find.getString(R.string.find_my_account))

        val confirm = opened(ResetPasswordConfirmByCodeScreenActivity::class.java)
        // No "Resend" pressed: the code went out as the screen opened.
        val code = waitForValue("code sent as the screen opened") { userField(server, "9120000001", "resetCode") } as String
        // The wrong code must bring up the invalid-code message before the right one is tried.
        type(confirm, 0, wrong(code))
        waitForTexts(confirm, confirm.getString(R.string.invalid_code))

        type(confirm, 0, code)
        val enterNew = opened(ResetPasswordEnterNewScreenActivity::class.java)
        // The accepted code travels on to the new-password screen as its "code" extra.
        assertEquals(code, enterNew.intent.getStringExtra("code"))
    }
}
