/*
 * Checks the subscriptions screen state and per-product content against a local Server, signing in
 * for each test. screenState takes the first emission of
 * ObserveSubscriptionsScreenStateInteractor. The first test reads it, pays for plan pl1 with a new
 * card through ApiSubscriptions, signals SubscriptionsManager and reads it again. The second test
 * groups the segments of GetContentByProductInteractor by type.
 */
package com.talnemex.v3.interactors.subscriptions

import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.features.purchases.GetPurchasesListInteractor
import com.talnemex.mvp.interactors.EmptyParams
import com.talnemex.v3.interactors.products.GetContentByProductInteractor
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.NamedItem
import com.talnemex.difflist.WithId
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.params.PaginationParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server

/** The subscriptions screen lists the stand-in server's products, and paying for a plan leaves it unpaid. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class SubscriptionsScreenServerTest {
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

    /**
     * first() blocks for one emission, the state current at subscription time.
     */
    private fun screenState() =
        ObserveSubscriptionsScreenStateInteractor().interact(EmptyParams()).toBlocking().first()

    @Test
    fun productsLoadAndAPaymentStaysUnpaid() {
        val before = screenState()
        // Before any payment the user has no subscriptions, and the single product pr1 offers
        // plans pl1 and pl2.
        assertEquals(emptyList<Any>(), before.subscriptions)
        assertEquals(listOf("pr1"), before.products.map { it.id })
        assertEquals(listOf("pl1", "pl2"), before.products.single().plans.map { it.id })

        val api = ApiSubscriptions()
        // Creates an invoice for plan pl1 with method new_card and a null third argument; its id
        // feeds the payment.
        val invoice = api.createInvoice("pl1", "new_card", null).toBlocking().first().data
        val payment = api.payNewCard(invoice.id).toBlocking().value()
        // Re-reads the payment by id: its status must be anything but paid.
        assertNotEquals("paid", api.getPayment(payment.id).toBlocking().value().status)

        // A change of subscriptions reloads the screen: still nothing subscribed, nothing bought.
        SubscriptionsManager.onSubscriptionsChanged()
        // Read after onSubscriptionsChanged, so it reflects the reload.
        val after = screenState()
        assertTrue(after.subscriptions.isEmpty())
        assertEquals(listOf("pr1"), after.products.map { it.id })
        // Uses default PaginationParams; the purchases list stays empty because nothing was paid.
        assertTrue(GetPurchasesListInteractor.interact(PaginationParams()).toBlocking().value().isEmpty())
    }

    @Test
    fun productContentComesInSegmentsByKind() {
        val segments = GetContentByProductInteractor().interact(NamedItem("pr1", "Premium")).toBlocking().value().items
        // associate keys by type, so a repeated type would keep only its last segment. The cast to
        // WithId expects every item to carry an id.
        val idsByType = segments.associate { segment -> segment.type to segment.items.map { (it as WithId).id } }
        // Exactly three types, each with one item: channel ch2, movie m2 and series s1.
        assertEquals(
            mapOf(
                ContentByProductSegment.Type.CHANNELS to listOf("ch2"),
                ContentByProductSegment.Type.MOVIES to listOf("m2"),
                ContentByProductSegment.Type.SERIES to listOf("s1")
            ),
            idsByType
        )
    }
}
