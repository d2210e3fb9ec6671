/*
 * Runs the password-reset confirmation presenters against a local Server with no user signed in.
 * One path confirms with the code the server issues, and the other with a phone call that the test
 * triggers on the server. The code is read from the server's private users map by reflection,
 * since no message is actually delivered to the test. Each path ends by signing in with the new
 * password, which shows that the reset reached the server.
 */
package com.talnemex.v3.presenter

import android.os.Looper
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.v3.contract.ResetPasswordConfirmByCodeView
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallScreen
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallView
import com.talnemex.v3.contract.ResetPasswordEnterNewView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/** A password reset confirmed by the code sent, or by a phone call, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class ResetPasswordConfirmServerTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().cleanAccessToken()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Idles the main looper about every 20 ms until done holds or timeoutMs runs out, and asserts
     * nothing, so the caller checks the outcome.
     */
    private fun waitFor(timeoutMs: Long, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The reset code the stand-in server keeps for [username] (it would go out by SMS). */
    private fun resetCodeOf(username: String): String? {
        // Reads Server's private users field by reflection; it must be a Map keyed by username,
        // and each value must have a resetCode field holding a String or null.
        val usersField = Server::class.java.getDeclaredField("users").apply { isAccessible = true }
        // An unknown username returns null instead of throwing.
        val user = (usersField.get(server) as Map<*, *>)[username] ?: return null
        return user.javaClass.getDeclaredField("resetCode").apply { isAccessible = true }.get(user) as String?
    }

    /**
     * Records the last error, the arguments passed on to the new-password step and the resend
     * button state; the timer is ignored.
     */
    private class CodeView : ResetPasswordConfirmByCodeView {
        var errorRes: Int? = null
        var enterNew: Pair<String, String>? = null
        var resendEnabled: Boolean? = null
        override fun setResendButtonEnabled(enabled: Boolean) { resendEnabled = enabled }
        override fun showResendTimer(secondsLeft: Long) {}
        override fun showError(messageRes: Int) { errorRes = messageRes }
        override fun showEnterNewPassword(phoneOrEmail: String, code: String) { enterNew = phoneOrEmail to code }
    }

    @Test
    fun codeSentIsAcceptedAndWrongOneRejected() {
        val view = CodeView()
        val presenter = ResetPasswordConfirmByCodeScreenPresenter("9120000001")
        // The screen sends the code as it opens.
        presenter.attachView(view)
        // Waits until the server holds a code for the user, which shows that attaching the view
        // requested one.
        waitFor(10000) { resetCodeOf("9120000001") != null }
        val code = resetCodeOf("9120000001")
        assertNotNull("the server made a reset code", code)

        // Picks a wrong code that is sure to differ from the real one: 0000, or 1111 when the real
        // code is 0000.
        val wrong = if (code == "0000") "1111" else "0000"
        presenter.submitCode(wrong)
        waitFor(10000) { view.errorRes != null }
        assertNotNull("a wrong code is refused", view.errorRes)

        // code cannot be null here, because the assert above checked it.
        presenter.submitCode(code!!)
        waitFor(10000) { view.enterNew != null }
        // The presenter passes the username and the accepted code on to the new-password screen.
        assertEquals("9120000001" to code, view.enterNew)
        presenter.destroy()

        // The new password with the code: the user signs in with it afterwards.
        val newView = NewPasswordView()
        // The accepted code is used again when setting the new password.
        val enterNew = ResetPasswordEnterNewScreenPresenter("9120000001", code)
        enterNew.attachView(newView)
        enterNew.onPasswordSubmitted("newsecret1")
        waitFor(10000) { newView.changedFor != null || newView.error != null }
        assertEquals("9120000001", newView.changedFor)
        // Signs in with the new password through the API directly, outside any presenter.
        assertNotNull(ApiAuth().authorizeUser("9120000001", "newsecret1").toBlocking().value())
        enterNew.destroy()
    }

    private class NewPasswordView : ResetPasswordEnterNewView {
        var changedFor: String? = null
        var error: Int? = null
        override fun showError(id: Int) { error = id }
        override fun onPasswordChanged(phone: String) { changedFor = phone }
    }

    /**
     * Records only the last state and the phone the call was reported for.
     */
    private class CallView : ResetPasswordConfirmByPhoneCallView {
        var sentTo: String? = null
        var state: ResetPasswordConfirmByPhoneCallScreen.State? = null
        override fun showDeviceId(deviceId: String) {}
        override fun showState(state: ResetPasswordConfirmByPhoneCallScreen.State, deviceId: String) { this.state = state }
        override fun showPhoneCallSent(phone: String) { sentTo = phone }
    }

    @Test
    fun phoneCallLetsTheResetThrough() {
        val view = CallView()
        val presenter = ResetPasswordConfirmByPhoneCallScreenPresenter("9120000001")
        presenter.attachView(view)
        presenter.requestCall()
        // Checked without idling the looper, so requestCall must set Loading synchronously.
        assertEquals(ResetPasswordConfirmByPhoneCallScreen.State.Loading, view.state)
        // Normally waits the full 6 s; it ends early only if a call is reported, and the next line
        // expects none before the server has seen a call.
        waitFor(6000) { view.sentTo != null }
        assertEquals("no call yet", null, view.sentTo)
        // The user's call reaches the server, which lets the reset through without a code.
        server.phoneCall("9120000001")
        // Allows up to 20 s and ends early on Error, so the assert below reports a failure.
        waitFor(20000) { view.sentTo != null || view.state == ResetPasswordConfirmByPhoneCallScreen.State.Error }
        assertEquals("9120000001", view.sentTo)
        // The reset itself is done through ApiAuth directly, without a code, and the new password
        // is then used to sign in.
        ApiAuth().resetPasswordWithoutConfirmation("9120000001", "bycall1").await()
        assertNotNull(ApiAuth().authorizeUser("9120000001", "bycall1").toBlocking().value())
        presenter.destroy()
    }
}
