package com.talnemex.androidtv.activity

import android.app.Activity
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.signIn
import com.talnemex.PhoneTestSupport.signOut
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.TvTestSupport.assertShownApart
import com.talnemex.TvTestSupport.key
import com.talnemex.TvTestSupport.keyTo
import com.talnemex.TvTestSupport.menuTo
import com.talnemex.TvTestSupport.opened
import com.talnemex.TvTestSupport.pressText
import com.talnemex.TvTestSupport.tvStart
import com.talnemex.TvTestSupport.typeKeys
import com.talnemex.api.ApiAuth
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.v3.items.PromoCodeItem
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server

/** Settings' Promo from the start, by the remote's keys: the code typed on its keyboard; an unknown code is refused, a known one opens its products. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvPromoCodeByKeysTest.AppWithBackend::class, qualifiers = "w960dp-h540dp-television")
class TvPromoCodeByKeysTest {
    class AppWithBackend : TvApplication() {
        override fun onCreate() {
            ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
            super.onCreate()
        }
    }

    companion object {
        val server by lazy { Server(Server.loadSeed(null), 3_600_000).apply { start(0) } }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private fun start(signedIn: Boolean): Activity {
        ApiAuth.initRestProvider()
        if (signedIn) signIn() else signOut()
        EulaAcceptedPreference.set(true)
        val main = tvStart()
        waitForTexts(main, "Popular")
        idle(500)
        return main
    }

    @Test
    fun promoCodeFromSettingsOpensItsProductsAndAnUnknownOneIsRefused() {
        val main = start(true)
        menuTo(main, "Settings")
        idle(1500)
        // The profiles' row and the account's (Promo in it) come each with its own answer, in any order, above the general
        // row: the walk starts once both are there and goes down to the account's first card.
        waitForTexts(main, "Second", "Manage account")
        key(main, KeyEvent.KEYCODE_DPAD_RIGHT)
        keyTo(main, KeyEvent.KEYCODE_DPAD_DOWN, "Manage account")
        keyTo(main, KeyEvent.KEYCODE_DPAD_RIGHT, "Promo")
        key(main, KeyEvent.KEYCODE_DPAD_CENTER)
        val promo = opened(PaymentFlowActivity::class.java)
        waitForTexts(promo, "Activate")
        // The title beside the code field and Activate, each drawn apart; the page opens with the focus in the field.
        val shown = { text: String -> find(promo.window.decorView) { it is TextView && it.text.toString() == text }!! }
        val code = find(promo.window.decorView) { it is EditText } as EditText
        assertShownApart(shown("Promo code"), code, shown("Activate"))
        assertTrue(code.isFocused)

        // The code typed on the remote, then DOWN to Activate and OK.
        typeKeys(promo, "NOPE")
        key(promo, KeyEvent.KEYCODE_DPAD_DOWN)
        key(promo, KeyEvent.KEYCODE_DPAD_CENTER)
        waitForTexts(promo, "No such promo code")

        keyTo(promo, KeyEvent.KEYCODE_DPAD_UP, "NOPE")
        repeat(4) { key(promo, KeyEvent.KEYCODE_DEL) }
        typeKeys(promo, "SAVE20")
        key(promo, KeyEvent.KEYCODE_DPAD_DOWN)
        key(promo, KeyEvent.KEYCODE_DPAD_CENTER)
        val products = opened(PaymentFlowActivity::class.java)
        assertEquals("promo_products", products.intent.action)
        // The products step of the flow: the code's own products, with its discount; one chosen opens its details with it.
        waitForTexts(products, "SAVE20", "Discount: 20%", "Premium")
        pressText(products, "Premium")
        val details = opened(PaymentFlowActivity::class.java)
        assertEquals("SAVE20", (details.intent.getSerializableExtra("promo_code") as PromoCodeItem).code)
        waitForTexts(details, "Premium", "All channels and films")
    }
}
