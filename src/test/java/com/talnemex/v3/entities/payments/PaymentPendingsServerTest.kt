/*
 * These tests sign a user in to a local Server and drive InAppPendingsManager,
 * PaymentStatusManager and SubscriptionsManager. The first test validates a store purchase with
 * the server, registers the result's id as pending, and checks that the product reads Pending.
 * checkPendings then asks the server: the settled entry leaves the pending list and is emitted as
 * completed, the product returns to Idle, and the subscriptions-changed value grows. The second
 * test gives ExternalPaymentStatusMapper payment records with three statuses and checks what each
 * one maps to.
 */
package com.talnemex.v3.entities.payments

import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.v3.dto.subscriptions.PaymentDto
import com.talnemex.v3.entities.payments.pendings.ExternalPaymentStatusMapper
import com.talnemex.v3.entities.payments.pendings.InAppPendingsManager
import com.talnemex.v3.entities.payments.pendings.PendingPayment
import com.talnemex.v3.items.PaymentStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server

/** Pending payments end only when the server no longer holds them pending. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class PaymentPendingsServerTest {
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
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun aStoreValidationTheServerSettledLeavesThePendingsAndRefreshesTheSubscriptions() {
        // The stand-in rejects every store purchase: its validation is not pending.
        val validation = ApiSubscriptions().validateInApp("{}", "signature").toBlocking().first()
        // The pending carries the validation's id, so checkPendings looks up exactly this record
        // on the server.
        InAppPendingsManager.addPending(PendingPayment("pl1", "pr-inapp", validation.id))
        assertEquals(PaymentStatus.Pending("pl1"), PaymentStatusManager.observeProductStatus("pr-inapp").toBlocking().first().data)
        // This value is read before the check and compared with a fresh read after it.
        val changedBefore = SubscriptionsManager.observeSubscriptionsChanged().toBlocking().first()
        val completed = mutableListOf<String>()
        // The subscription is made before checkPendings so that a completion emitted during the
        // check is captured; it is released right after.
        val subscription = InAppPendingsManager.observePaymentCompleted().subscribe { completed.add(it.data.payment.productId) }

        Thread.sleep(5)
        InAppPendingsManager.checkPendings().await()
        subscription.unsubscribe()

        assertTrue(InAppPendingsManager.observePendingPayments().toBlocking().first().data.none { it.productId == "pr-inapp" })
        assertEquals(listOf("pr-inapp"), completed)
        assertEquals(PaymentStatus.Idle, PaymentStatusManager.observeProductStatus("pr-inapp").toBlocking().first().data)
        // A strictly greater value shows that at least one subscriptions change was signalled by
        // the check.
        assertTrue(SubscriptionsManager.observeSubscriptionsChanged().toBlocking().first() > changedBefore)
    }

    @Test
    fun anExternalPaymentIsPendingUntilPaidAndEndsIdleWhenItFails() {
        val mapper = ExternalPaymentStatusMapper(PendingPayment("pl1", "pr1", "pay-1"))
        // A pending record maps to Pending carrying the pending's first value, "pl1".
        assertEquals(PaymentStatus.Pending("pl1"), mapper.call(PaymentDto("pay-1", status = "pending")))
        assertEquals(PaymentStatus.Subscribed, mapper.call(PaymentDto("pay-1", status = "paid")))
        assertEquals(PaymentStatus.Idle, mapper.call(PaymentDto("pay-1", status = "failed")))
    }
}
