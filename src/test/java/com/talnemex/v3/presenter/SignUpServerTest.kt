/*
 * Signs up a new account through SignUpPresenter on a local Server, then confirms accounts either
 * by code through ConfirmUserByCodeScreenPresenter or by a phone call through
 * ConfirmUserByPhoneCallScreenPresenter. The sign-up view fakes the Router with a dynamic proxy
 * that logs each navigation call, so the test can read where the presenter sent the user and with
 * which arguments. userField inspects the server's state by reflection, which is how the test
 * reads the confirmation code the server issued. Every run starts signed out, and both
 * confirmation paths end with the user signed in.
 */
package com.talnemex.v3.presenter

import android.os.Looper
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.mvp.PresenterAware
import com.talnemex.utils.SentenceWithLinks
import com.talnemex.v3.contract.ConfirmUserByCode
import com.talnemex.v3.contract.ConfirmUserByPhoneCall
import com.talnemex.v3.contract.CountdownTimer
import com.talnemex.v3.contract.ConfirmUserByPhoneCallScreen
import com.talnemex.v3.contract.SignUpView
import com.talnemex.v3.contract.TextInput
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.utils.SmartLock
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
import java.lang.reflect.Proxy

/** Signing up through the sign-up presenter, then the account confirmed, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class SignUpServerTest {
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
     * Asserts nothing and returns once done holds or the time runs out; with a condition that is
     * never true it idles the looper for the whole timeoutMs.
     */
    private fun waitFor(timeoutMs: Long, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Reads any private field of a stored user by reflection, returning null for an unknown
     * username and also when the field itself holds null.
     */
    private fun userField(username: String, field: String): Any? {
        val usersField = Server::class.java.getDeclaredField("users").apply { isAccessible = true }
        val user = (usersField.get(server) as Map<*, *>)[username] ?: return null
        // getDeclaredField throws if the user's class has no field by that name.
        return user.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(user)
    }

    /**
     * The presenter binds its TextInputPresenter here on attach; errors and text are ignored.
     */
    private class Input : TextInput.View, PresenterAware<TextInputPresenter> {
        override var presenter: TextInputPresenter? = null
        override fun show() {}
        override fun hide() {}
        override fun showText(text: String?) {}
        override fun showError(error: String?) {}
        override fun showError(textRes: Int) {}
    }

    private class View : SignUpView {
        val username = Input()
        val password = Input()
        var eulaShown = false
        var error = false
        val routed = ArrayList<Pair<String, List<Any?>>>()
        /**
         * Every Router method call is logged by name with its arguments and returns null. A Router
         * method with a primitive return type would throw when called through this proxy, because
         * null cannot be unboxed.
         */
        private val router = Proxy.newProxyInstance(Router::class.java.classLoader, arrayOf(Router::class.java)) { _, method, args ->
            routed.add(method.name to (args?.toList() ?: emptyList()))
            null
        } as Router

        override fun usernameInput(): TextInput.View = username
        override fun passwordInput(): TextInput.View = password
        override fun router(): Router = router
        /**
         * Consent is always given, so the flow never stops on it.
         */
        override fun isConsentChecked(): Boolean = true
        override fun showCredentialsInput(usernameFormat: String?, authType: AuthConfigItem.AuthType, passwordMinLength: Int, passwordMaxLength: Int) {}
        override fun showEulaAcceptance(eula: SentenceWithLinks) { eulaShown = true }
        override fun enableContinueButton() {}
        override fun disableContinueButton() {}
        override fun showUsernameAlreadyRegistered(type: UserAvailabilityItem.Type?) { error = true }
        override fun showSignUpError() { error = true }
        override fun showCancelRegistrationDialog() {}
        override fun showSmartLockResolution(resolvable: SmartLock.Resolvable) {}
    }

    @Test
    fun signUpRegistersAndOpensConfirmation() {
        val view = View()
        val presenter = SignUpPresenter(null)
        presenter.attachView(view)
        assertNotNull("username field bound", view.username.presenter)
        // The username and password are typed through the bound input presenters, as the screen
        // would do.
        view.username.presenter!!.onTextChanged("9120000077")
        view.password.presenter!!.onTextChanged("secret77")
        presenter.continueToEula()
        // The first step ends when the license is shown or an error is reported.
        waitFor(10000) { view.eulaShown || view.error }
        assertTrue("license shown", view.eulaShown)

        // Accepting the license registers the user, and the test waits for the router to open the
        // code confirmation screen.
        presenter.acceptEula()
        waitFor(10000) { view.routed.any { it.first == "showUserConfirmationCode" } || view.error }
        assertNotNull("the server has the new user", userField("9120000077", "confirmCode"))
        // The first two arguments are expected to be the typed username and password.
        val confirmation = view.routed.first { it.first == "showUserConfirmationCode" }.second
        assertEquals("9120000077", confirmation[0])
        assertEquals("secret77", confirmation[1])
        presenter.destroy()

        // The confirmation screen: a wrong code is refused, the code the server issued confirms and signs in.
        val code = userField("9120000077", "confirmCode") as String
        val confirmView = CodeView()
        val confirm = ConfirmUserByCodeScreenPresenter("9120000077", "secret77", true, false)
        confirm.attachView(confirmView)
        // Uses a code that is sure to differ from the issued one: 0000, or 1111 when the issued
        // code is 0000.
        confirm.submitCode(if (code == "0000") "1111" else "0000")
        waitFor(10000) { confirmView.error != null }
        assertEquals(com.talnemex.lib.R.string.invalid_confirmation_code, confirmView.error)
        confirm.submitCode(code)
        // error stays set from the wrong code, so this wait checks closed only.
        waitFor(10000) { confirmView.closed }
        // Confirming also signs in, so the shared authenticator must now hold a user.
        assertTrue("confirmed and signed in", confirmView.closed && ApiClient.getTokenAuthenticator().isUserAuthorized)
        // Read from the server afterwards: the user is now marked confirmed.
        assertEquals(true, userField("9120000077", "confirmed"))
        confirm.destroy()
    }

    private class CodeView : ConfirmUserByCode.View {
        override val resendTimerView: CountdownTimer.View? = null
        var error: Int? = null
        var closed = false
        override fun showUsername(username: String) {}
        override fun showProgress() {}
        override fun hideProgress() {}
        /**
         * A null message leaves the recorded error as it was, so the first error is kept.
         */
        override fun showCodeError(messageRes: Int?) { if (messageRes != null) error = messageRes }
        override fun enableResend(enabled: Boolean) {}
        override fun close() { closed = true }
    }

    private class CallView : ConfirmUserByPhoneCall.View {
        var state: ConfirmUserByPhoneCallScreen.State? = null
        var main = false
        override fun showState(state: ConfirmUserByPhoneCallScreen.State, phone: String) { this.state = state }
        override fun goToMainPage() { main = true }
        override fun goToSignIn() {}
    }

    @Test
    fun accountConfirmedByCallSignsIn() {
        val view = CallView()
        // An account that already exists on the server, not the one signed up above.
        val presenter = ConfirmUserByPhoneCallScreenPresenter("9120000002", "secret2", 60000)
        presenter.attachView(view)
        // Checked right after attach, without idling the looper.
        assertEquals(ConfirmUserByPhoneCallScreen.State.Loading, view.state)
        // The condition is never true, so this idles the looper for the full 6 s; the presenter
        // must still show Loading, with no call made.
        waitFor(6000) { false }
        assertEquals("no call yet", ConfirmUserByPhoneCallScreen.State.Loading, view.state)
        // The user's call reaches the server, which confirms the account.
        server.phoneCall("9120000002")
        // Ends early on Error so the asserts report the failure; success means the Completed
        // state, the main page and a signed-in user.
        waitFor(20000) { view.main || view.state == ConfirmUserByPhoneCallScreen.State.Error }
        assertTrue("on to the main page", view.main)
        assertEquals(ConfirmUserByPhoneCallScreen.State.Completed, view.state)
        assertTrue(ApiClient.getTokenAuthenticator().isUserAuthorized)
        presenter.destroy()
    }
}
