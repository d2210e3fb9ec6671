/*
 * Runs the start of a product payment against a local Server loaded with its seed data and a
 * signed-in user. The test loads product pr1, takes its first plan and runs
 * StartPaymentFlowInteractor first with a new card, then with an operator method, checking the
 * status each run returns and the product status seen through ProductRepository. The last test
 * clears the access token and expects a request to sign in. setUp works only in order: start the
 * server, point ServerUrl at its port, set up the REST provider, then sign in and hand the token
 * to the authenticator.
 */
package com.talnemex.features.payments

import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.features.products.GetPlanDetails
import com.talnemex.features.products.ProductRepository
import com.talnemex.features.products.ProductSource
import com.talnemex.features.products.ProductStatus
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.v3.items.ProductPaymentStatus
import com.talnemex.v3.items.payments.NewCardPaymentMethod
import com.talnemex.v3.items.payments.OperatorPaymentMethodItem
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server

/** The product details' payment flow against the stand-in server: a payment is begun but never becomes paid. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class ProductPaymentFlowServerTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        // Port 0 lets the system choose a free port, which port() then reads back for the URL.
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
    }

    /**
     * Every confirmation flag is true and the promo code is null; only the payment method and the
     * plan differ between runs.
     */
    private fun params(method: com.talnemex.v3.items.payments.PaymentMethodItem, plan: com.talnemex.v3.items.PlanItem) =
        PaymentParams(
            PaymentParams.PaymentInfo.Subscription(
                hasAdditionalPlans = true, productName = "Premium", productId = "pr1",
                plan = plan, method = method, promoCode = null
            ),
            conflictsAccepted = true, warningShown = true, detailsShown = true, pinChecked = true
        )

    @Test
    fun cardPaymentOpensItsPageAndOperatorPaymentStaysPending() = runBlocking {
        val info = ProductSource("pr1", null).load().await()
        // The seed data gives pr1 the plans pl1 and pl2, so first() picks pl1.
        assertEquals(listOf("pl1", "pl2"), info.plans.plans.map { it.id })
        val plan = info.plans.plans.first()

        val methods = GetPlanDetails.load(plan).paymentMethods
        // The plan offers a new-card method, which the first run uses.
        assertTrue(methods.any { it is NewCardPaymentMethod })

        val cardStep = StartPaymentFlowInteractor(params(NewCardPaymentMethod(), plan)).execute()
        // A new card does not pay directly: the status asks for the indirect payment page, which
        // carries the chosen plan.
        assertEquals(ProductPaymentStatus.NEED_SHOW_INDIRECT_PAYMENT, cardStep.status)
        assertEquals("pl1", cardStep.indirectPayment?.plan?.id)

        val repository = ProductRepository()
        // The card payment is begun on the server: pending until paid.
        assertEquals(ProductStatus.SelectedPlan("pl1"), repository.observeProductStatus("pr1").toBlocking().first())

        // The operator charges at once, but the server leaves the payment unpaid: no subscription.
        val operatorStep = StartPaymentFlowInteractor(params(OperatorPaymentMethodItem(), plan)).execute()
        // The card payment begun above is still pending, so the operator attempt reports a payment
        // already in progress, and the product status stays on pl1.
        assertEquals(ProductPaymentStatus.PAYMENT_ALREADY_IN_PROGRESS, operatorStep.status)
        assertEquals(ProductStatus.SelectedPlan("pl1"), repository.observeProductStatus("pr1").toBlocking().first())
    }

    @Test
    fun signedOutUserIsSentToSignIn() = runBlocking {
        // With the token cleared, the product still loads, but starting a payment answers
        // NEED_AUTH.
        ApiClient.getTokenAuthenticator().cleanAccessToken()
        val plan = ProductSource("pr1", null).load().await().plans.plans.first()
        assertEquals(ProductPaymentStatus.NEED_AUTH, StartPaymentFlowInteractor(params(NewCardPaymentMethod(), plan)).execute().status)
    }
}
