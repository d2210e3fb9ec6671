/*
 * Tests ChangePinInteractor and GetAccountInfoInteractor against a local Server, where each test
 * signs in and sets PIN 1111 first. changePin runs the interactor and returns its error, or null
 * on success. fingerprintPin reads the saved PIN straight from the fingerprint shared preferences,
 * so the tests see what FingerprintManager wrote without going through it.
 */
package com.talnemex.v3.interactors.profile

import android.content.Context
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiUser
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.v3.interactors.security.ChangePinInteractor
import com.talnemex.v3.items.ChangePinParams
import com.talnemex.v3.utils.FingerprintManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server

/** The account's info and the PIN change, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class AccountInteractorsServerTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
        // Every test starts with server PIN 1111, which the tests treat as the current PIN.
        ApiUser().createPinCode("1111").toBlocking().first()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** The PIN kept behind the fingerprint on this device. */
    private fun fingerprintPin() = TvApplication.getInstance()
        .getSharedPreferences("fingerprint", Context.MODE_PRIVATE).getString("saved_pin", null)

    /**
     * ChangePinParams takes the old PIN, null, then the new PIN, and get() waits for the result.
     */
    private fun changePin(old: String, new: String): Throwable? =
        ChangePinInteractor().interact(ChangePinParams(old, null, new)).get()

    @Test
    fun pinChangeResavesTheFingerprintPinOnlyWhenOneWasSaved() {
        // With no saved PIN, the change must not create one.
        FingerprintManager.dropSavedPin()
        assertEquals(null, changePin("1111", "2222"))
        assertFalse(FingerprintManager.hasSavedPin())

        // The saved PIN matches the server's current 2222, so after the change the preference
        // holds 3333 and the server accepts 3333.
        FingerprintManager.savePin("2222")
        assertEquals(null, changePin("2222", "3333"))
        assertEquals("3333", fingerprintPin())
        assertTrue(ApiUser().validatePin("3333").toBlocking().first().passed)
    }

    @Test
    fun aRefusedPinChangeKeepsTheSavedPin() {
        FingerprintManager.savePin("1111")
        // Old PIN 9999 does not match 1111, so the change returns an error and the saved 1111
        // stays.
        assertNotNull(changePin("9999", "2222"))
        assertEquals("1111", fingerprintPin())
    }

    @Test
    fun accountInfoGivesEmptyStringsForAbsentFields() {
        val info = GetAccountInfoInteractor().interact(NoParams()).toBlocking().value()
        assertEquals("demo@mail.example", info.email)
        // Fields absent on the server come out as empty strings, not null.
        assertEquals("", info.country)
        assertEquals("", info.city)
    }
}
