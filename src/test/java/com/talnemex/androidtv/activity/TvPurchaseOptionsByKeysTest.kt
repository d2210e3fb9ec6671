package com.talnemex.androidtv.activity

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.talnemex.PhoneTestSupport.Pace
import com.talnemex.PhoneTestSupport.app
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.newServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.useServer
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.TvTestSupport.assertFocusDrawnApart
import com.talnemex.TvTestSupport.assertShownApart
import com.talnemex.TvTestSupport.key
import com.talnemex.TvTestSupport.keyTo
import com.talnemex.TvTestSupport.opened
import com.talnemex.TvTestSupport.pressText
import com.talnemex.TvTestSupport.tvStart
import com.talnemex.TvTestSupport.waitForValue
import com.talnemex.cache.ProfileCache
import com.talnemex.leanback.R
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.app.Page
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.Server

/** Content not bought offers its purchase options, reached by the remote from the launcher. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvPurchaseOptionsByKeysTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = useServer(newServer(), signIn = true)
        ProfileCache.invalidate()
        EulaAcceptedPreference.set(true)
        // A remote, not a touch screen.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    @After
    fun tearDown() = stop(server)

    /** Waits with the screen's clock moving on, so the guided steps' lists are laid out. */
    private val frames = Pace(400, 50, 50)

    /** The payment flow's step the last key opened, laid out. */
    private fun next(): Activity {
        val intent = waitForValue("a step opened") { shadowOf(app).nextStartedActivity }
        return Robolectric.buildActivity(PaymentFlowActivity::class.java, intent).setup().get().also { idle(500) }
    }

    @Test
    fun anEpisodeNotBoughtOffersItsSeasons() {
        pressText(tvStart(), "City Lights")
        pressText(opened(SeriesDetailsActivity::class.java), "Arrival")
        val player = opened(PlayerScreenActivity::class.java)
        waitForTexts(player, "Buy it to watch", pace = frames)
        idle(100)
        pressText(player, "Buy")
        val options = next()
        waitForTexts(options, "City Lights", "By subscription", "By seasons", pace = frames)
        pressText(options, "By seasons")
        waitForTexts(next(), "City Lights", "Season 1", "300,000 IRR", pace = frames)
    }

    @Test
    fun aMovieWithARentOffersItFromItsDetails() {
        pressText(tvStart(), "Night Train")
        pressText(opened(MovieDetailsActivity::class.java), "Subscribe")
        val options = next()
        waitForTexts(options, "Night Train", "By subscription", "Rent", "50,000 IRR / 2 days", pace = frames)
        pressText(options, "Rent")
        val rent = next()
        waitForTexts(rent, "Choose a plan", "Rent for 2 days", "50,000 IRR / 2 days", pace = frames)
        // The plan's payment methods, then the new card's payment step (left unpaid).
        pressText(rent, "Rent for 2 days")
        waitForTexts(rent, "Pay with a new card", pace = frames)
        pressText(rent, "Pay with a new card")
        val step = next()
        assertEquals(Page.PAYMENT_NEW_CARD, step.intent.action)
        // The step shows the plan above the card form, which fills the rest; retry belongs to the error state.
        waitForTexts(step, "Night Train", "50,000 IRR / 2 days", pace = frames)
        val price = step.findViewById<View>(R.id.planPrice)
        // The card form's frame (Robolectric's web view measures nothing itself).
        val web = step.findViewById<View>(R.id.webView).parent as View
        val top = { view: View -> IntArray(2).also { view.getLocationOnScreen(it) }[1] }
        assertTrue(price.isShown && top(price) + price.height <= top(web) && web.isShown && web.height > 0)
        assertEquals(step.window.decorView.height, top(web) + web.height)
        assertFalse(step.findViewById<View>(R.id.retryButton).isShown)
        // With the network gone as the step the key opened opens, it says so where the card form would be.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = Robolectric.buildActivity(PaymentFlowActivity::class.java, step.intent).setup().get()
        waitForTexts(offline, "Night Train", "50,000 IRR / 2 days", "No internet connection", pace = frames)
        assertTrue(offline.findViewById<View>(R.id.noInternetStub).isShown && !offline.findViewById<View>(R.id.mainLayout).isShown)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPlansPaymentOptionsNameTheirMethods() {
        pressText(tvStart(), "Night Train")
        pressText(opened(MovieDetailsActivity::class.java), "Subscribe")
        val options = next()
        waitForTexts(options, "By subscription", pace = frames)
        pressText(options, "By subscription")
        val products = next()
        waitForTexts(products, "Premium", pace = frames)
        pressText(products, "Premium")
        val plans = next()
        waitForTexts(plans, "Yearly", pace = frames)
        pressText(plans, "Yearly")
        waitForTexts(plans, "Pay with a new card", "Cash", "Payment", pace = frames)
        val shown = { text: String -> find(plans.window.decorView) { it is TextView && it.text.toString() == text }!! }
        // The focused payment option drawn unlike the one below it.
        key(plans, KeyEvent.KEYCODE_DPAD_DOWN)
        keyTo(plans, KeyEvent.KEYCODE_DPAD_UP, "Pay with a new card")
        assertFocusDrawnApart(plans, shown("Cash").parent as View)
        // The plan's product beside its methods, each drawn apart, those scrolled above the focused one too.
        assertShownApart(shown("Premium"), shown("Pay with a new card"), shown("Cash"), shown("Payment"))
    }
}
