/*
 * Drives SignInDefaultPresenter through its text-input presenters against a local Server, with
 * each test starting signed out. It checks the screen's outcome and the shared authenticator's
 * state. The fake inputs receive their TextInputPresenter from the presenter when the view is
 * attached, and the test types into them through that presenter. signIn owns the whole cycle:
 * attach, type, submit, wait for the progress to hide, then destroy.
 */
package com.talnemex.v3.presenter

import android.os.Looper
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.mvp.PresenterAware
import com.talnemex.utils.SentenceWithLinks
import com.talnemex.v3.contract.SignInDefault
import com.talnemex.v3.contract.SignInForm
import com.talnemex.v3.contract.TextInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/** Typing a username and password into the sign-in presenter signs in against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class SignInPresenterServerTest {
    private lateinit var server: Server

    /**
     * PresenterAware lets the sign-in presenter set presenter on attach. An error given as a
     * resource is stored as res: followed by the id, so an assert can tell it apart from a text
     * error.
     */
    private class Input : TextInput.View, PresenterAware<TextInputPresenter> {
        override var presenter: TextInputPresenter? = null
        var error: String? = null
        override fun show() {}
        override fun hide() {}
        override fun showText(text: String?) {}
        override fun showError(error: String?) { this.error = error }
        override fun showError(textRes: Int) { error = "res:$textRes" }
    }

    /**
     * hideProgress marks the end of a sign-in attempt, whether it succeeded or failed;
     * getSignInForm returns null, so no form is offered.
     */
    private class View : SignInDefault.View {
        val phone = Input()
        val password = Input()
        var closed = false
        var finished = false
        var errorMessage: String? = null
        override fun phoneInput(): TextInput.View = phone
        override fun passwordInput(): TextInput.View = password
        override fun getSignInForm(): SignInForm? = null
        override fun showProgress() {}
        override fun hideProgress() { finished = true }
        override fun showError(titleRes: Int, message: String) { errorMessage = message }
        override fun close() { closed = true }
        override fun updateWhyRegisterSentence(sentence: SentenceWithLinks?) {}
    }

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

    /** Signs in and waits for its end (the progress hidden), so no request of it outlives the test's server. */
    private fun signIn(username: String, password: String): View {
        val view = View()
        val presenter = SignInDefaultPresenter()
        presenter.attachView(view)
        // Checks that the input presenters were bound on attach before the test types through
        // them.
        assertNotNull("username field bound", view.phone.presenter)
        view.phone.presenter!!.onTextChanged(username)
        view.password.presenter!!.onTextChanged(password)
        presenter.signIn()
        val deadline = System.currentTimeMillis() + 10000
        while (!view.finished && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One more idle after the loop runs any tasks still queued after hideProgress, so anything
        // posted after it is in the view before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("sign-in ended", view.finished)
        presenter.destroy()
        return view
    }

    @Test
    fun signInReachesServer() {
        // The username with spaces is expected to be accepted and to reach the same account as the
        // plain one.
        val view = signIn(" 912 000 0001", "secret1")
        assertEquals(null, view.errorMessage)
        assertTrue("screen closed after sign-in", view.closed)
        assertTrue(ApiClient.getTokenAuthenticator().isUserAuthorized)
    }

    @Test
    fun wrongPasswordShowsThePasswordError() {
        val view = signIn("9120000001", "wrong")
        assertFalse(view.closed)
        // A wrong password shows up as a field error on the password input, not through the
        // showError dialog.
        assertEquals("no connection dialog", null, view.errorMessage)
        assertEquals("res:" + com.talnemex.lib.R.string.write_valid_password, view.password.error)
        assertFalse(ApiClient.getTokenAuthenticator().isUserAuthorized)
        // A correct sign-in right after the failure shows that the failed attempt left nothing
        // that blocks a retry.
        assertTrue(signIn("9120000001", "secret1").closed)
    }
}
