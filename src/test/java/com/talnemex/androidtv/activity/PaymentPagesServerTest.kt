/*
 * Exercises the payment flow against a local Server that lives for the whole class; AppWithBackend
 * sets ServerUrl before TvApplication.onCreate, and setUp logs a user in before each test. Helpers
 * build PaymentParams for a subscription plan or for a rent plan loaded from the server.
 * cardPayment runs StartPaymentFlowInteractor and expects it to ask for an indirect card payment.
 * Tests open the resulting screens through RouterImpl from a plain FragmentActivity host, build
 * them from the intent its shadow records, and read their views. tearDown puts pr1's payment
 * status back to Idle in both status stores.
 */
package com.talnemex.androidtv.activity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.screens.purchases.PurchasesActivity
import com.talnemex.difflist.DiffAdapter
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.HttpError
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.features.payments.PaymentParams
import com.talnemex.features.payments.StartPaymentFlowInteractor
import com.talnemex.features.products.ProductRepository
import com.talnemex.features.products.ProductSource
import com.talnemex.features.products.ProductStatus
import com.talnemex.features.purchases.Purchase
import com.talnemex.features.purchases.GetRentPlans
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.leanback.R
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.items.CardItem
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductPaymentStatus
import com.talnemex.v3.items.payments.ExistingCardPaymentMethodItem
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.items.payments.NewCardPaymentMethod
import com.talnemex.v3.navigation.RouterImpl
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/**
 * A subscription, a rent and a season purchase each reach the card payment page with their
 * price, stay pending and are never paid, and leaving the page shows the result; My purchases lists
 * them; a payment the server refuses changes nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PaymentPagesServerTest.AppWithBackend::class)
class PaymentPagesServerTest {
    /** The app started with the stand-in backend at its server_url, as build/start.sh starts it. */
    class AppWithBackend : TvApplication() {
        /**
         * The URL is set before super.onCreate so the app's start already sees the local address;
         * reading server here starts the lazy companion server on first app creation.
         */
        override fun onCreate() {
            ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
            super.onCreate()
        }
    }

    companion object {
        /**
         * One server for every test in the class, started on a free port at first access and
         * stopped once by stopServer after the last test.
         */
        val server by lazy { Server(Server.loadSeed(null), 60000).apply { start(0) } }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun setUp() {
        // Authorizes against the server, blocking for the result, and passes the access token to
        // the client's authenticator, so the API calls below run as that user.
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
    }

    @After
    fun tearDown() {
        // pr1 is the product the subscription tests pay for; resetting both stores to Idle keeps a
        // pending or failed state from carrying into the next test.
        PaymentStatusManager.setStatus("pr1", PaymentStatus.Idle)
        ProductRepository.setPaymentStatus("pr1", PaymentStatus.Idle)
    }

    /**
     * Polls for up to 10 s, idling the main looper every 20 ms. On timeout it simply returns,
     * which leaves the verdict to the assertions that follow.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline && !done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * A hidden view contributes nothing, not even through its children; other non-text views are
     * leaves with no text.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun subscription(method: com.talnemex.v3.items.payments.PaymentMethodItem) = runBlocking {
        // Loads pr1's plans from the server and picks pl1; first throws NoSuchElementException if
        // the server offers no such plan.
        val plan = ProductSource("pr1", null).load().await().plans.plans.first { it.id == "pl1" }
        PaymentParams(
            PaymentParams.PaymentInfo.Subscription(true, "Premium", "pr1", plan, method, null),
            conflictsAccepted = false, warningShown = false, detailsShown = true, pinChecked = true
        )
    }

    private fun rent(contentId: String, type: PaymentPlan.RentPlan.Type, purchase: ContentToPurchase) = runBlocking {
        // single requires exactly one plan of that type for the content and throws otherwise.
        val plan = GetRentPlans.load(contentId, type).single()
        PaymentParams(PaymentParams.PaymentInfo.Rent(plan, purchase, NewCardPaymentMethod()), false, false, true, pinChecked = true)
    }

    /** The flow's next step: for a new card, its payment page. */
    private fun cardPayment(params: PaymentParams): IndirectPaymentItem = runBlocking {
        val step = StartPaymentFlowInteractor(params).execute()
        // A new card needs the indirect payment page, so any other status fails here before the !!
        // below is reached.
        assertEquals(ProductPaymentStatus.NEED_SHOW_INDIRECT_PAYMENT, step.status)
        step.indirectPayment!!
    }

    @Test
    fun subscriptionOpensTheCardPageWithItsPriceStaysPendingAndLeavingItShowsTheResult() {
        // No conflict is asked about: the user holds no plan.
        val payment = cardPayment(subscription(NewCardPaymentMethod()))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        RouterImpl(host).showNewCardPayment(payment)
        // The router starts PaymentFlowActivity from the host; the intent the host's shadow
        // recorded is used to build it.
        val activity = Robolectric.buildActivity(PaymentFlowActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val page = activity.findViewById<View>(R.id.mainLayout)
        waitFor { page.visibility == View.VISIBLE }

        // Repeated after waitFor because that wait returns silently on timeout.
        assertEquals(View.VISIBLE, page.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.errorLayout).visibility)
        assertTrue(activity.findViewById<TextView>(R.id.planPrice).text.contains("100,000 IRR"))
        val loaded = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:${server.port()}/pay/pay-"))
        // Beginning the payment marks pl1 as pr1's selected plan, not as a completed purchase.
        assertEquals(ProductStatus.SelectedPlan("pl1"), ProductRepository().observeProductStatus("pr1").toBlocking().first())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.completeLayout).visibility)

        // Leaving the page shows the payment's result: still pending.
        activity.onBackPressed()
        // Back does more than close the page: it starts a new PaymentFlowActivity that shows the
        // result, while the card page finishes.
        val result = Robolectric.buildActivity(PaymentFlowActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitFor { "Your payment is being processed" in texts(result.window.decorView) }
        assertTrue(activity.isFinishing)
        assertTrue(texts(result.window.decorView).containsAll(listOf("Premium", "Your payment is being processed", "Done")))
    }

    @Test
    fun myPurchasesListsTheRentAndSeasonPurchasesBegunWithTheirPrice() {
        val movie = ContentToPurchase.Movie("m2", "night-train", "Night Train", null, null)
        val season = ContentToPurchase.Season("s1e", "s1e", "City Lights", 1, null, null, "s1")
        // Each rent begins its own card payment, so both purchases exist on the server before My
        // purchases opens; the checked prices come from the server's plans.
        assertTrue(cardPayment(rent("m2", PaymentPlan.RentPlan.Type.TVOD, movie)).plan.formattedPrice!!.contains("50,000 IRR"))
        assertTrue(cardPayment(rent("s1e", PaymentPlan.RentPlan.Type.EST, season)).plan.formattedPrice!!.contains("300,000 IRR"))

        // My purchases, opened through the router, lists both, unpaid.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        RouterImpl(host).showUserPurchases()
        val screen = Robolectric.buildActivity(PurchasesActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list).adapter as DiffAdapter
        // The mapping below skips position 0 as not a Purchase, so the two begun purchases are
        // expected at positions 1 and 2.
        waitFor { list.itemCount == 3 }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.offlineLabel).visibility)
        val purchases = (1 until list.itemCount).map { list.getItem(it) as Purchase }
        // The season's content carries no name, so its pair starts with null.
        assertEquals(listOf("Night Train" to "Rent for 2 days", null to "Buy season 1"), purchases.map { it.content.name to it.product.name })
    }

    @Test
    fun paymentTheServerRefusesChangesNothing() {
        try {
            // The server refuses this existing card with an HttpError; reaching fail would mean
            // the flow carried on.
            runBlocking { StartPaymentFlowInteractor(subscription(ExistingCardPaymentMethodItem(CardItem("card-9", "4242", "visa")))).execute() }
            fail("the server refused the card")
        } catch (expected: HttpError) {
        }
        // After the refusal pr1 reads as Failure rather than a selected plan, and tearDown later
        // resets it to Idle.
        assertEquals(ProductStatus.Failure(), ProductRepository().observeProductStatus("pr1").toBlocking().first())
    }
}
