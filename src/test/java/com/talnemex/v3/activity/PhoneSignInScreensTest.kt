/*
 * Robolectric tests that drive the phone's password reset and sign-up confirmation screens against
 * a local Server started before each test and stopped after it. Each test has RouterImpl open a
 * screen, takes the started intent with nextStarted and builds the activity from it. It then types
 * into the screen's fields and checks the field errors, the next started intent, or whether the
 * token authenticator holds an authorized user. The codes the server issued are read from its
 * private user records through userField, so a test can type a wrong code first and then the right
 * one.
 */
package com.talnemex.v3.activity

import android.view.ViewGroup
import com.google.android.material.textfield.TextInputLayout
import android.widget.Button
import com.talnemex.PhoneTestSupport.app
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.phoneStart
import com.talnemex.PhoneTestSupport.signOut
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.api.ApiClient
import com.talnemex.api.SignUpApi
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.smartphone.R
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
import org.robolectric.annotation.Config
import server.Server

/** The phone's sign-up confirmation and password reset screens, opened from the phone start as its router opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneSignInScreensTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = stop(server)

    /**
     * Reads one user's private field from the server: the server's private users map is fetched by
     * reflection, the user is looked up by username, and the named field is read with access
     * forced. Returns null when no user has that name; a field name that doesn't exist makes
     * getDeclaredField throw.
     */
    private fun userField(username: String, field: String): Any? {
        val users = Server::class.java.getDeclaredField("users").apply { isAccessible = true }.get(server) as Map<*, *>
        val user = users[username] ?: return null
        return user.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(user)
    }

    @Test
    fun passwordResetByTheCodeTheServerSent() {
        RouterImpl(phoneStart()).showPasswordResetPage("")
        val loginIntent = nextStarted()
        assertEquals(ResetPasswordLoginScreenActivity::class.java.name, loginIntent.component!!.className)
        val login = Robolectric.buildActivity(ResetPasswordLoginScreenActivity::class.java, loginIntent).setup().get()
        val phone = login.findViewById<TextInputLayout>(R.id.phone_input)

        // An empty number is refused before anything is asked of the server.
        login.findViewById<Button>(R.id.find_button).performClick()
        waitFor { phone.error != null }
        assertEquals(app.getString(com.talnemex.lib.R.string.invalid_phone_error), phone.error.toString())

        phone.editText!!.setText("9120000001")
        login.findViewById<Button>(R.id.find_button).performClick()
        val codeIntent = nextStarted()
        assertEquals(ResetPasswordConfirmBySmsScreenActivity::class.java.name, codeIntent.component!!.className)

        val confirm = Robolectric.buildActivity(ResetPasswordConfirmBySmsScreenActivity::class.java, codeIntent).setup().get()
        // The reset code appears on the server's record some time after the find button's request,
        // so the test polls until resetCode is present before reading it.
        waitFor { userField("9120000001", "resetCode") != null }
        val code = userField("9120000001", "resetCode") as String
        val input = confirm.findViewById<TextInputLayout>(R.id.code_input)
        // Picks a code that surely differs from the real one: 1111 when the real code is 0000,
        // otherwise 0000; for a real code of 4821 the typed code is 0000.
        input.editText!!.setText(if (code == "0000") "1111" else "0000")
        confirm.findViewById<Button>(R.id.next_button).performClick()
        waitFor { input.error != null }
        assertEquals(app.getString(com.talnemex.lib.R.string.write_valid_code), input.error.toString())

        input.editText!!.setText(code)
        confirm.findViewById<Button>(R.id.next_button).performClick()
        val enterNew = nextStarted()
        // The new-password screen receives the number and the accepted code as the extras
        // phone_or_email and code; of its target, only that a component is set is checked.
        assertEquals("9120000001", enterNew.extras!!.getString("phone_or_email"))
        assertEquals(code, enterNew.extras!!.getString("code"))
        assertNotNull(enterNew.component)
    }

    @Test
    fun newUserConfirmsTheSignUpWithTheCodeTheServerSent() {
        val container = phoneStart()
        // Signing out first makes the authorization checked at the end come from the confirmed
        // code, not from an earlier session.
        signOut()
        // The sign-up is awaited, so the server has already created the user and its confirmCode
        // when userField reads it below without waiting.
        SignUpApi.signUp("9120000077", "secret77", UserAvailabilityItem.Type.MSISDN, true).await()
        RouterImpl(container).showUserConfirmationCode("9120000077", "secret77", true, true, UserAvailabilityItem.Type.MSISDN)
        val intent = nextStarted()
        assertEquals(ConfirmUserBySmsScreenActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(ConfirmUserBySmsScreenActivity::class.java, intent).setup().get()
        val root = screen.findViewById<ViewGroup>(android.R.id.content)
        val input = find(root) { it is TextInputLayout } as TextInputLayout
        val confirm = find(root) { it is Button } as Button
        val code = userField("9120000077", "confirmCode") as String
        // The button follows the command: off until a whole code is typed.
        assertFalse(confirm.isEnabled)

        // A wrong code is refused by the server and shown on the code field; the user stays unconfirmed.
        input.editText!!.setText(if (code == "0000") "1111" else "0000")
        // Runs pending main-looper work so the button's enabled state reflects the typed code
        // before it is checked.
        idle()
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        waitFor { input.error != null }
        assertEquals(app.getString(com.talnemex.lib.R.string.invalid_confirmation_code), input.error.toString())
        assertEquals(false, userField("9120000077", "confirmed"))

        input.editText!!.setText(code)
        confirm.performClick()
        // Confirmation ends with the app holding a token, so the test waits until the
        // authenticator reports an authorized user before checking the server's confirmed flag.
        waitFor { ApiClient.getTokenAuthenticator().isUserAuthorized }
        assertEquals(true, userField("9120000077", "confirmed"))
        assertTrue(ApiClient.getTokenAuthenticator().isUserAuthorized)
    }
}
