package com.talnemex.v3.presenter

import android.os.Looper
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.v3.contract.ResetPasswordConfirmByCodeView
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallScreen
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallView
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

/** J3: a password reset confirmed by the code sent, or by a phone call, against the stand-in server. */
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

    private fun waitFor(timeoutMs: Long, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The reset code the stand-in server keeps for [username] (it would go out by SMS). */
    private fun resetCodeOf(username: String): String? {
        val usersField = Server::class.java.getDeclaredField("users").apply { isAccessible = true }
        val user = (usersField.get(server) as Map<*, *>)[username] ?: return null
        return user.javaClass.getDeclaredField("resetCode").apply { isAccessible = true }.get(user) as String?
    }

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
        presenter.attachView(view)
        presenter.resendCode()
        waitFor(10000) { resetCodeOf("9120000001") != null }
        val code = resetCodeOf("9120000001")
        assertNotNull("the server made a reset code", code)

        val wrong = if (code == "0000") "1111" else "0000"
        presenter.submitCode(wrong)
        waitFor(10000) { view.errorRes != null }
        assertNotNull("a wrong code is refused", view.errorRes)

        presenter.submitCode(code!!)
        waitFor(10000) { view.enterNew != null }
        assertEquals("9120000001" to code, view.enterNew)
        presenter.destroy()
    }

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
        assertEquals(ResetPasswordConfirmByPhoneCallScreen.State.Loading, view.state)
        waitFor(20000) { view.sentTo != null || view.state == ResetPasswordConfirmByPhoneCallScreen.State.Error }
        assertEquals("9120000001", view.sentTo)
        assertTrue("the server allows the reset without a code", resetCodeOf("9120000001") != null)
        presenter.destroy()
    }
}
