/*
 * Drives RentDetailsPresenter against a local Server with a signed-in user, and once through
 * PaymentFlowActivity, to check rent plans, payment methods and the handling of payment status.
 * One view object per test instance records rendered states and close() calls. The same view
 * receives the PaymentPlanListener through PresenterAware, which the tests use to pick a plan or a
 * payment method. The Router is a proxy that only records method names. Each test waits on the
 * latest state's stage with waitFor, which idles the main looper for up to 10 s.
 */
package com.talnemex.androidtv.screens.rentDetails

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.talnemex.androidtv.activity.PaymentFlowActivity
import com.talnemex.app.IntentActions
import org.robolectric.Robolectric
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.mvp.PresenterAware
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.payments.NewCardPaymentMethod
import com.talnemex.v3.navigation.Router
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server
import java.lang.reflect.Proxy

/** Renting a movie on TV: its rent plans come from the stand-in server, then the ways to pay; a payment never becomes paid. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class RentDetailsPresenterServerTest {
    private lateinit var server: Server
    private val movie = ContentToPurchase.Movie("m2", "m2", "Night Shift", null, null)

    /** The router calls the screen made, by method name. */
    private val navigation = ArrayList<String>()
    /**
     * Records only the method name and returns null for every call, so navigation is observed
     * without any screen opening.
     */
    private val router = Proxy.newProxyInstance(Router::class.java.classLoader, arrayOf(Router::class.java)) { _, method, _ ->
        navigation.add(method.name)
        null
    } as Router

    private val states = ArrayList<RentDetailsState>()
    private var closed = false
    /**
     * presenter is assigned from outside through PresenterAware; the tests read it only after a
     * first state has arrived.
     */
    private val view = object : RentDetailsView2, PresenterAware<PaymentPlanListener> {
        override var presenter: PaymentPlanListener? = null
        override fun getRouter() = router
        override fun renderState(state: RentDetailsState) { states.add(state) }
        override fun close() { closed = true }
    }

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

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline && !done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Stage of the last rendered state. It throws if nothing has rendered yet, so it is read only
     * after a wait has seen a state.
     */
    private val stage get() = states.last().stage

    @Test
    fun rentPlanIsChosenAndPaidByNewCardWhichStaysUnpaid() {
        val presenter = RentDetailsPresenter(movie, PaymentPlan.RentPlan.Type.TVOD)
        presenter.attachView(view)

        // The loaded plans are read from the ErrorStage the presenter reaches once loading
        // finishes.
        waitFor { states.lastOrNull()?.stage is RentDetailsStage.ErrorStage }
        val plans = (stage as RentDetailsStage.ErrorStage).plans
        assertEquals(listOf("rp1"), plans.map { it.id })
        // price may be null; orEmpty turns null into an empty string, which fails the contains
        // check instead of throwing.
        assertTrue(plans.single().price.orEmpty().contains("50,000 IRR"))

        // Selecting the only plan is expected to move the screen to the payment-methods stage.
        view.presenter!!.onPlanSelected(plans.single())
        waitFor { stage is RentDetailsStage.PaymentMethodsStage }
        val methods = (stage as RentDetailsStage.PaymentMethodsStage).methods
        assertTrue(methods.any { it is NewCardPaymentMethod })

        // Choosing the new-card method must trigger exactly one navigation, showNewCardPayment.
        view.presenter!!.onPaymentMethodClick(methods.first { it is NewCardPaymentMethod })
        waitFor { "showNewCardPayment" in navigation }
        presenter.detach()
        presenter.destroy()

        // The card page is opened for an unpaid invoice; the screen is not closed as purchased.
        assertEquals(listOf("showNewCardPayment"), navigation)
        assertTrue(!closed)
    }

    /** The payment flow opens the rent page by its action; the fragment hosts the presenter and view. */
    @Test
    fun paymentFlowShowsTheRentPlansOfTheContent() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PaymentFlowActivity::class.java)
            .setAction(IntentActions.ACTION_RENT_DETAILS)
            .putExtra("item", movie)
            .putExtra("type", PaymentPlan.RentPlan.Type.TVOD)
        // setup() takes the activity through create, start and resume; the plans then load from
        // the server in the background.
        val controller = Robolectric.buildActivity(PaymentFlowActivity::class.java, intent).setup()
        val root = controller.get().window.decorView
        // Checks the rendered text of the whole view tree rather than presenter states, because
        // the activity creates its own presenter.
        waitFor { root.findTexts().contains("Rent for 2 days") }
        val texts = root.findTexts()
        // Stops and destroys the activity before asserting, so it is released even when an
        // assertion fails.
        controller.pause().stop().destroy()

        assertTrue(texts.toString(), "Rent for 2 days" in texts)
        assertTrue(texts.toString(), "Night Shift" in texts)
    }

    /**
     * Collects the text of every TextView under this view, depth-first in child order; any other
     * leaf view contributes nothing.
     */
    private fun View.findTexts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).findTexts() }
        else -> emptyList()
    }

    @Test
    fun pendingPaymentShowsItsPlanUnderWayAndPurchaseClosesTheScreen() {
        val presenter = RentDetailsPresenter(movie, PaymentPlan.RentPlan.Type.TVOD)
        presenter.attachView(view)
        waitFor { states.lastOrNull()?.stage is RentDetailsStage.ErrorStage }

        // Status is keyed by content id m2, and Pending carries plan id rp1, which becomes the
        // plan shown in PlanStage.
        PaymentStatusManager.setStatus("m2", PaymentStatus.Pending("rp1"))
        waitFor { stage is RentDetailsStage.PlanStage }
        assertEquals("rp1", (stage as RentDetailsStage.PlanStage).plan.id)

        PaymentStatusManager.setStatus("m2", PaymentStatus.Purchased)
        waitFor { closed }
        presenter.detach()
        presenter.destroy()
        // Resets m2 to Idle so the status does not carry into another test.
        PaymentStatusManager.setStatus("m2", PaymentStatus.Idle)

        assertTrue(closed)
    }
}
