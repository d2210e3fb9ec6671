/*
 * Drives StartPaymentFlowInteractor step by step for product pr1, loaded from a local Server in
 * setUp, and checks which status each set of ProductPaymentParams leads to. run builds the
 * interactor from the params and blocks on its single result. The second test follows an operator
 * payment into LocalPendingsManager and PaymentStatusManager. tearDown resets pr1 to Idle since
 * that status is shared between tests.
 */
package com.talnemex.v3.interactors.payment

import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.EmptyParams
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.pendings.LocalPendingsManager
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProductPaymentParams
import com.talnemex.v3.items.ProductPaymentStatus
import com.talnemex.v3.items.payments.OperatorPaymentMethodItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server

/** The v3 payment flow against the stand-in server, which never marks a payment paid. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class StartPaymentFlowServerTest {
    private lateinit var server: Server
    private lateinit var product: ProductItem

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
        // Loaded once per test from the server's products; both tests pick plan pl1 from it.
        product = ProductItem.fromDto(ApiSubscriptions().getProducts(listOf("pr1")).toBlocking().value().single())
    }

    @After
    fun tearDown() {
        PaymentStatusManager.setStatus("pr1", PaymentStatus.Idle)
        server.stop()
    }

    /**
     * Blocks on the Single, so each call returns one response or throws the flow's error.
     */
    private fun run(params: ProductPaymentParams) = StartPaymentFlowInteractor(params).interact(EmptyParams()).toBlocking().value()

    @Test
    fun detailsComeFirstThenTheCardPageWithNoConflictForAUserWhoHoldsNothing() {
        // With no plan and detailsShown unset, the flow first asks for the details screen.
        assertEquals(ProductPaymentStatus.NEED_SHOW_DETAILS, run(ProductPaymentParams(product, pinValidated = true)).status)

        val plan = product.plans.first { it.id == "pl1" }
        // The same product with plan pl1 and the details marked shown moves the flow past that
        // step.
        val response = run(ProductPaymentParams(product, plan, detailsShown = true, pinValidated = true))
        // The new card shows its own price and the user holds no plan: nothing is asked about.
        assertEquals(ProductPaymentStatus.NEED_SHOW_INDIRECT_PAYMENT, response.status)
        assertNull(response.acceptanceRequirement)
    }

    @Test
    fun anOperatorPaymentTheServerLeavesUnpaidStaysPending() {
        val plan = product.plans.first { it.id == "pl1" }
        // Every confirmation flag is set, so the flow has nothing left to ask and goes on to the
        // operator payment.
        val params = ProductPaymentParams(product, plan, null, detailsShown = true, conflictsAccepted = true, warningShown = true,
                paymentMethod = OperatorPaymentMethodItem(), pinValidated = true)
        assertEquals(ProductPaymentStatus.SUCCESS, run(params).status)

        // The payment leaves a local pending record for pr1 that holds the chosen plan.
        val pending = LocalPendingsManager.observePendingPayments().toBlocking().first().data.single { it.productId == "pr1" }
        assertEquals("pl1", pending.planId)
        // After checkPendings completes, the status must read Pending for pl1 and the same single
        // record must remain for pr1.
        LocalPendingsManager.checkPendings().await()
        assertEquals(PaymentStatus.Pending("pl1"), PaymentStatusManager.observeProductStatus("pr1").toBlocking().first().data)
        assertEquals(listOf(pending), LocalPendingsManager.observePendingPayments().toBlocking().first().data.filter { it.productId == "pr1" })
    }
}
