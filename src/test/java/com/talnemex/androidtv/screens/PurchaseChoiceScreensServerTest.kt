/*
 * Exercises three purchase presenters (seasons, product selection and purchase options) against a
 * local Server with a signed-in user. A reflective proxy replaces Router and records each
 * navigation call instead of opening screens, so the tests assert on the navigation list. Views
 * are anonymous objects that collect every rendered state. waitFor idles the main looper until a
 * condition holds or 10 s pass. tearDown resets pr1's payment status to Idle, because
 * PaymentStatusManager is reached statically and a status set here would otherwise outlive the
 * test.
 */
package com.talnemex.androidtv.screens

import android.os.Looper
import com.talnemex.androidtv.screens.contentPurchaseOptions.ContentPurchaseOptionsPresenter
import com.talnemex.androidtv.screens.contentPurchaseOptions.ContentPurchaseOptionsScreen
import com.talnemex.androidtv.screens.contentPurchaseOptions.ContentPurchaseOptionsState
import com.talnemex.androidtv.screens.productSelection.ProductSelectionContract
import com.talnemex.androidtv.screens.productSelection.ProductSelectionPresenter
import com.talnemex.androidtv.screens.productSelection.ProductSelectionState
import com.talnemex.androidtv.screens.seasonsPurchases.SeasonsPurchasesContract
import com.talnemex.androidtv.screens.seasonsPurchases.SeasonsPurchasesPresenter
import com.talnemex.androidtv.screens.seasonsPurchases.SeasonsPurchasesState
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PurchaseOptions
import com.talnemex.v3.navigation.Router
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server
import java.lang.reflect.Proxy

/** Choosing how to buy a content on TV: by its options, by product, or season by season, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class PurchaseChoiceScreensServerTest {
    private lateinit var server: Server

    /** The router calls the screens made, by method name and first argument. */
    private val navigation = ArrayList<Pair<String, Any?>>()
    /**
     * Every Router method goes through this handler: it records the method name and first argument
     * (null when the call has none) and returns null. Only methods returning nothing or a
     * reference can therefore be called without error; a primitive return type would throw on the
     * null.
     */
    private val router = Proxy.newProxyInstance(Router::class.java.classLoader, arrayOf(Router::class.java)) { _, method, args ->
        navigation.add(method.name to args?.firstOrNull())
        null
    } as Router

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
    }

    @After
    fun tearDown() {
        server.stop()
        PaymentStatusManager.setStatus("pr1", PaymentStatus.Idle)
    }

    /**
     * Checks done() before each idle, then idles once more after the loop so work posted by the
     * last step is delivered. It returns quietly on timeout and leaves the failure to the
     * assertions.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline && !done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun seasonIsOfferedForPurchaseAndOpensItsPlans() {
        val series = ContentToPurchase.Series("s1", "city-lights", "City Lights", null, null)
        val season = ContentToPurchase.Season("s1e", "s1e", "City Lights", 1, null, null, "s1")
        val states = ArrayList<SeasonsPurchasesState>()
        val presenter = SeasonsPurchasesPresenter(series, listOf(season))
        presenter.attachView(object : SeasonsPurchasesContract.View {
            override val router = this@PurchaseChoiceScreensServerTest.router
            override fun render(state: SeasonsPurchasesState) { states.add(state) }
        })

        // The season shows once its rent, purchase and subscription offers have all loaded.
        waitFor { states.lastOrNull()?.seasons?.isNotEmpty() == true }
        val offer = states.last().seasons.single()
        // The season's purchase price comes from the seed, formatted with digit grouping and
        // currency, e.g. 300,000 IRR. No rent price or extra price info is offered for it.
        assertEquals("300,000 IRR", offer.estPrice?.price?.formatted)
        assertNull(offer.rentPrice)
        assertNull(offer.priceInfo)

        // The click navigates to rent plans for the season, not the series, as the recorded first
        // argument shows.
        presenter.onPurchaseClick(offer)
        shadowOf(Looper.getMainLooper()).idle()
        presenter.detach()
        presenter.destroy()

        assertEquals(listOf("showRentsByContent" to season), navigation)
    }

    @Test
    fun productsThatOpenTheContentAreOffered() {
        val movie = ContentToPurchase.Movie("m2", "m2", "Night Shift", null, null)
        val states = ArrayList<ProductSelectionState>()
        // Built from the movie alone; the test expects exactly product pr1 from the seed.
        val presenter = ProductSelectionPresenter.createForContent(movie)
        presenter.attachView(object : ProductSelectionContract {
            override fun getRouter() = router
            override fun renderState(state: ProductSelectionState) { states.add(state) }
            override fun close() {}
        })

        // products stays null until it is loaded, so any non-null list, even an empty one, ends
        // the wait.
        waitFor { states.lastOrNull()?.products != null }
        presenter.detach()
        presenter.destroy()

        assertEquals(listOf("pr1"), states.last().products!!.map { it.id })
    }

    @Test
    fun optionsOpenTheChosenWayAndAPurchaseClosesThem() {
        val movie = ContentToPurchase.Movie("m2", "m2", "Night Shift", null, null)
        val rent = PaymentPlan.RentPlan("rp1", "Rent for 2 days", PaymentPlan.RentPlan.Type.TVOD)
        val states = ArrayList<ContentPurchaseOptionsState>()
        var released = false
        // The options name product pr1 and a TVOD rent plan; pr1 is the id whose status change
        // later closes the screen.
        val presenter = ContentPurchaseOptionsPresenter(movie, PurchaseOptions(listOf("pr1"), rentPlan = rent))
        presenter.attachView(object : ContentPurchaseOptionsScreen {
            override fun getRouter() = router
            override fun render(state: ContentPurchaseOptionsState) { states.add(state) }
            override fun release() { released = true }
        })
        waitFor { states.isNotEmpty() }

        // Both clicks navigate synchronously: the list is checked straight after, without idling
        // the looper.
        presenter.onRentClick()
        presenter.onSubscriptionClick()
        assertEquals(listOf("showRentsByContent" to movie, "showProductsByContent" to movie), navigation)

        // A product of the options bought: the screen closes.
        PaymentStatusManager.setStatus("pr1", PaymentStatus.Purchased)
        // The status change may be delivered through the main looper, so waitFor keeps idling it
        // until release() has been called.
        waitFor { released }
        presenter.detach()
        presenter.destroy()

        assertTrue(released)
    }
}
