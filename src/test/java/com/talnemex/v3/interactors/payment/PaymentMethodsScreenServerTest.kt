/*
 * Checks against a local Server, seeded for each test, that the payment methods screen keeps
 * showing a pending payment until the subscriptions are reloaded after it. setUp starts the
 * server, points ServerUrl at it, signs in and sets product pr1 to Idle. The test subscribes to
 * ObservePaymentMethodsScreenInteractor, drives PaymentStatusManager and SubscriptionsManager, and
 * polls the collected emissions with awaitLast. tearDown resets pr1 again because
 * PaymentStatusManager is shared across tests.
 */
package com.talnemex.v3.interactors.payment

import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.EmptyParams
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.payments.NewCardPaymentMethod
import com.talnemex.v3.items.payments.PaymentMethodsContent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server
import java.util.Collections

/** The payment methods screen joins the plan's methods, its conflicts and the product's payment status. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class PaymentMethodsScreenServerTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        // Port 0 lets the OS pick a free port, and server.port() then reports the one bound.
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
        // PaymentStatusManager is process-wide, so pr1 starts Idle whatever an earlier test left.
        PaymentStatusManager.setStatus("pr1", PaymentStatus.Idle)
    }

    @After
    fun tearDown() {
        PaymentStatusManager.setStatus("pr1", PaymentStatus.Idle)
        server.stop()
    }

    /**
     * Polls every 20 ms for up to 10 s until the latest emission satisfies predicate. An empty
     * list or a false result keeps it waiting, and on timeout it fails with what and the last
     * value seen.
     */
    private fun awaitLast(values: List<PaymentMethodsContent>, what: String, predicate: (PaymentMethodsContent) -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // A synchronizedList locks on itself, so reading lastOrNull under that lock cannot
            // race the subscriber's add.
            if (synchronized(values) { values.lastOrNull() }?.let(predicate) == true) return
            Thread.sleep(20)
        }
        fail("$what; got ${values.lastOrNull()}")
    }

    @Test
    fun aPendingPaymentOutlivesAStatusNewerThanTheSubscriptionsUntilTheyReload() {
        val product = ProductItem.fromDto(ApiSubscriptions().getProducts(listOf("pr1")).toBlocking().value().single())
        val plan = product.plans.first { it.id == "pl1" }
        // Emissions can arrive on another thread, so the list is synchronized.
        val values = Collections.synchronizedList(mutableListOf<PaymentMethodsContent>())
        val subscription = ObservePaymentMethodsScreenInteractor(product, plan).interact(EmptyParams()).subscribe { values.add(it) }
        try {
            awaitLast(values, "first content") { it.status == PaymentStatus.Idle }
            // No method is named by the plan: a new card; the user holds no plan, so none conflicts.
            assertEquals(listOf(NewCardPaymentMethod()), values.last().paymentMethods)
            assertEquals(emptyList<String>(), values.last().conflictNames)

            PaymentStatusManager.setStatus("pr1", PaymentStatus.Pending("pl1"))
            awaitLast(values, "pending shown") { it.status == PaymentStatus.Pending("pl1") }

            // A status newer than the loaded subscriptions does not end the pending payment...
            Thread.sleep(5)
            // The 5 ms sleep just before keeps this status's time strictly later than the
            // subscriptions' load on a millisecond clock.
            PaymentStatusManager.setStatus("pr1", PaymentStatus.Idle)
            // Gives any wrong re-emission 300 ms to arrive before checking that the screen still
            // shows Pending.
            Thread.sleep(300)
            assertEquals(PaymentStatus.Pending("pl1"), values.last().status)

            // ...subscriptions loaded after it do.
            Thread.sleep(5)
            // Reloads the subscriptions, now later than the Idle status, so Idle replaces Pending.
            SubscriptionsManager.onSubscriptionsChanged()
            awaitLast(values, "idle after the subscriptions reload") { it.status == PaymentStatus.Idle }
        } finally {
            // Unsubscribing in finally stops emissions into values even when an assertion fails.
            subscription.unsubscribe()
        }
    }
}
