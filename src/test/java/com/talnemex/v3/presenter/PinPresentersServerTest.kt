/*
 * Creates a PIN through CreatePinCodePresenter and then removes it through DropPinCodePresenter,
 * for a signed-in user on a local Server. After each step it checks the server's view of the PIN
 * with a direct validatePin call. The two view classes only record whether the screen closed and
 * the last error resource. waitFor idles the main looper for up to 10 s but asserts nothing, so
 * each caller asserts on the thing it waited for.
 */
package com.talnemex.v3.presenter

import android.os.Looper
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiUser
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.v3.contract.CreatePinCode
import com.talnemex.v3.contract.PinAndPassword
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/** The PIN is created, and then dropped, through the PIN screens' presenters against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class PinPresentersServerTest {
    private lateinit var server: Server

    /**
     * Records only the close and the last error; prompts and loading are ignored because the test
     * enters the PIN directly.
     */
    private class CreateView : CreatePinCode.View {
        var closed = false
        var error: Int? = null
        override fun askForPin() {}
        override fun askForRepeat() {}
        override fun showMismatch() {}
        override fun showError(messageRes: Int) { error = messageRes }
        override fun showLoading() {}
        override fun close() { closed = true }
    }

    /**
     * PIN errors and password errors both land in the same field, so a wait on error ends on
     * either kind.
     */
    private class DropView : PinAndPassword.View {
        var closed = false
        var error: Int? = null
        override fun askForPin(messageRes: Int) {}
        override fun askForPassword() {}
        override fun showPinError(messageRes: Int) { error = messageRes }
        override fun showPasswordError(messageRes: Int) { error = messageRes }
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun close() { closed = true }
    }

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value())
    }

    @After
    fun tearDown() {
        ApiClient.getTokenAuthenticator().cleanAccessToken()
        server.stop()
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Asks the server directly and blocks for the first result, without going through either
     * presenter.
     */
    private fun pinValid(pin: String) = ApiUser().validatePin(pin).toBlocking().first().passed

    @Test
    fun createThenDropPin() {
        val createView = CreateView()
        val create = CreatePinCodePresenter(false)
        create.attachView(createView)
        // The same value is entered both times: first as the PIN, then as its repeat.
        create.onPinEntered("2580")
        create.onPinEntered("2580")
        // Waiting on either outcome before asserting closed makes a server error end the wait
        // early instead of running out the full timeout.
        waitFor { createView.closed || createView.error != null }
        assertTrue("create screen closed", createView.closed)
        assertTrue(pinValid("2580"))

        val dropView = DropView()
        val drop = DropPinCodePresenter()
        drop.attachView(dropView)
        // A wrong PIN goes first: the screen must stay open with an error, and the PIN must still
        // be in place for the next attempt.
        drop.onPinEntered("1111")
        waitFor { dropView.error != null }
        assertFalse("a wrong PIN keeps the screen", dropView.closed)
        drop.onPinEntered("2580")
        // error is still set from the wrong attempt, so this wait checks closed only.
        waitFor { dropView.closed }
        assertTrue("drop screen closed", dropView.closed)
        assertFalse(pinValid("2580"))
    }
}
