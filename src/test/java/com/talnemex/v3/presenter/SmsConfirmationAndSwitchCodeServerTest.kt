/*
 * Runs the SMS confirmation and switch code binding presenters under Robolectric against an
 * in-process Server that each test starts fresh. setUp points the API base URL at that server's
 * port, and tearDown clears the stored token before stopping it. The presenters talk to small view
 * fakes that only record the calls a test checks. waitFor drains the main looper until one of
 * those records changes.
 */
package com.talnemex.v3.presenter

import android.os.Looper
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.v3.contract.ConfirmUserBySmsScreen
import com.talnemex.v3.contract.CountdownTimer
import com.talnemex.v3.contract.ProfileSwitchCodeBindingPage
import com.talnemex.v3.contract.TextInput
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.ProfileItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/** The confirm-by-SMS and profile switch code screens' presenters against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class SmsConfirmationAndSwitchCodeServerTest {
    /**
     * Made in setUp and stopped in tearDown, so no test sees another's server state.
     */
    private lateinit var server: Server

    /**
     * code is null, so the presenter has no code input to read. resendEnabled stays null until the
     * presenter calls enable or disable, so "never called" differs from false.
     */
    private class ConfirmView : ConfirmUserBySmsScreen.View {
        override val code: TextInput.View? = null
        /**
         * Ignores every tick and stop, so nothing here depends on countdown timing.
         */
        override val resendCodeTimer: CountdownTimer.View = object : CountdownTimer.View {
            override fun showSecondsLeft(secondsLeft: Int) {}
            override fun showStopped() {}
        }
        var resendEnabled: Boolean? = null
        var sendingError = false
        override fun showPhoneToConfirm(phone: String) {}
        override fun showCancelRegistrationDialog() {}
        override fun showCodeSendingError() { sendingError = true }
        override fun enableConfirmationButton() {}
        override fun disableConfirmationButton() {}
        override fun enableResendCode() { resendEnabled = true }
        override fun disableResendCode() { resendEnabled = false }
        override fun goToMainPage(page: PageItem) {}
    }

    /**
     * Records the shown profiles and whether the page closed or reported an error. waitFor polls
     * these fields.
     */
    private class BindingView : ProfileSwitchCodeBindingPage.View {
        var profiles: List<ProfileItem>? = null
        var error = false
        var closed = false
        override fun showProfiles(profiles: List<ProfileItem>) { this.profiles = profiles }
        override fun showBindingError() { error = true }
        override fun close() { closed = true }
    }

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        server.start(0)
        // Must follow start, as the URL is built from the port the running server reports.
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        // Runs after the URL is set, so API calls from the presenters go to this server.
        ApiAuth.initRestProvider()
    }

    @After
    fun tearDown() {
        // Drops the token the binding test stored, so the next test starts signed out.
        ApiClient.getTokenAuthenticator().cleanAccessToken()
        server.stop()
    }

    /**
     * Polls done for up to 10 000 ms, about 500 tries, running queued main-looper work and
     * sleeping 20 ms between checks. On timeout it returns silently, and the asserts after it
     * report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun resendCodeReachesServerAndStartsTimer() {
        val view = ConfirmView()
        val presenter = ConfirmUserBySmsScreenPresenter("9120000001", "secret1", false)
        presenter.attachView(view)
        // Resend is already enabled right after attach, before any request.
        assertEquals(true, view.resendEnabled)
        presenter.resendCode()
        // Either outcome ends the wait: resend disabled means the send succeeded and the timer
        // started, and sendingError means the request failed.
        waitFor { view.resendEnabled == false || view.sendingError }
        // Destroyed before the asserts, so it runs even when one of them fails.
        presenter.destroy()
        assertFalse(view.sendingError)
        assertEquals(false, view.resendEnabled)
    }

    @Test
    fun bindCodeToProfileClosesPage() {
        // Signs in synchronously with the seeded credentials and hands the token over before the
        // presenter attaches, so its requests run signed in.
        ApiClient.getTokenAuthenticator().handleAccessToken(ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value())
        val view = BindingView()
        val presenter = ProfileSwitchCodeBindingPagePresenter("4321")
        presenter.attachView(view)
        // Attaching starts the profile load. The first profile shown is then bound to code 4321.
        waitFor { view.profiles != null }
        val profile = view.profiles!!.first()
        presenter.bindProfile(profile)
        // Stops on either outcome, so a failed bind shows up as error rather than a 10 s timeout.
        waitFor { view.closed || view.error }
        presenter.destroy()
        assertFalse(view.error)
        assertTrue(view.closed)
    }
}
