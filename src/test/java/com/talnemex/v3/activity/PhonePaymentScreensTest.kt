/*
 * Drives the phone's promo code page and its card and cash payment pages from the phone start
 * through RouterImpl, against a Server started before each test and stopped after it. Each step
 * asks the router to open a page, takes the started intent with nextStarted, and builds that
 * activity with Robolectric. Checks that depend on the server's answers poll with waitFor before
 * asserting.
 */
package com.talnemex.v3.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.talnemex.PhoneTestSupport.app
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.phoneStart
import com.talnemex.PhoneTestSupport.signIn
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.texts
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.features.payments.PaymentParams
import com.talnemex.features.payments.StartPaymentFlowInteractor
import com.talnemex.features.products.ProductSource
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.smartphone.R
import com.talnemex.v3.items.payments.CashPaymentMethod
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.items.payments.NewCardPaymentMethod
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.navigation.RouterImpl
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server

/** The phone's promo code and payment pages, opened from the phone start as its router opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhonePaymentScreensTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        // Each test gets a fresh server, which tearDown stops.
        server = startServer()
    }

    @After
    fun tearDown() = stop(server)

    @Test
    fun promoCodeOpensItsProductsAndAnEmptyOrUnknownCodeIsRefused() {
        // Passing null opens the page with no code filled in.
        RouterImpl(phoneStart()).showPromoCode(null)
        // The router only starts an intent, and the activity is built from it below.
        val promoIntent = nextStarted()
        assertEquals(PromoCodeActivity::class.java.name, promoIntent.component!!.className)
        val promo = Robolectric.buildActivity(PromoCodeActivity::class.java, promoIntent).setup().get()
        val code = promo.findViewById<EditText>(R.id.promoCode)
        val activate = promo.findViewById<Button>(R.id.activatePromo)

        activate.performClick()
        // The empty code is refused at once: the error is checked right after the click, with no
        // wait.
        assertEquals(app.getString(R.string.promo_code_empty), code.error?.toString())

        code.setText("NOSUCHCODE")
        // Clearing the earlier error lets the wait below see only the new answer.
        code.error = null
        activate.performClick()
        // An unknown code is refused only after the server answers, so the test waits first.
        waitFor { code.error != null }
        assertEquals(app.getString(R.string.promo_code_not_found), code.error?.toString())

        // Typed in lower case, the code is accepted and then shown upper-cased as SAVE20 on the
        // products page.
        code.setText("save20")
        activate.performClick()
        val productsIntent = nextStarted()
        assertEquals(PromoProductsActivity::class.java.name, productsIntent.component!!.className)
        val products = Robolectric.buildActivity(PromoProductsActivity::class.java, productsIntent).setup().get()
        val list = products.findViewById<RecyclerView>(R.id.productsList)
        waitFor {
            // The list is measured and laid out on each poll, so rows bound after the server's
            // answer exist as views that texts can read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 2000)
            texts(list, visibleOnly = false).contains("Premium")
        }
        // The list's texts are the failure message, so a failure shows what the list held.
        assertTrue(texts(list, visibleOnly = false).toString(), texts(list, visibleOnly = false).contains("Premium"))
        assertEquals("SAVE20", products.findViewById<TextView>(R.id.code).text.toString())
    }

    /**
     * Signs in, takes the first plan of product pr1 and starts a subscription with the given
     * method, with every confirmation flag set. The indirect payment returned is what the router's
     * pages take.
     */
    private fun beginPayment(method: PaymentMethodItem): IndirectPaymentItem = runBlocking {
        signIn()
        val plan = ProductSource("pr1", null).load().await().plans.plans.first()
        val params = PaymentParams(
            PaymentParams.PaymentInfo.Subscription(
                hasAdditionalPlans = true, productName = "Premium", productId = "pr1", plan = plan, method = method, promoCode = null
            ),
            conflictsAccepted = true, warningShown = true, detailsShown = true, pinChecked = true
        )
        // The !! fails the test if the flow gave no indirect payment.
        StartPaymentFlowInteractor(params).execute().indirectPayment!!
    }

    @Test
    fun cardAndCashPaymentPagesOpenAndStayUnpaid() {
        val container = phoneStart()
        RouterImpl(container).showNewCardPayment(beginPayment(NewCardPaymentMethod()))
        val cardIntent = nextStarted()
        assertEquals(NewCardPaymentActivity::class.java.name, cardIntent.component!!.className)
        val card = Robolectric.buildActivity(NewCardPaymentActivity::class.java, cardIntent).setup().get()
        // The main layout turns visible only once the page has loaded its payment.
        waitFor { card.findViewById<View>(R.id.mainLayout).visibility == View.VISIBLE }
        assertEquals("Premium", card.findViewById<TextView>(R.id.planName).text.toString())
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.mainLayout).visibility)
        // The server never marks the payment paid: the page stays, the completed state never shows.
        Thread.sleep(500)
        // Runs what was queued during the sleep, so a late switch to the completed state would
        // show before the check.
        idle()
        assertEquals(View.GONE, card.findViewById<View>(R.id.completeLayout).visibility)

        // The same container opens the cash page for a second, fresh payment.
        RouterImpl(container).showCashPayment(beginPayment(CashPaymentMethod()))
        val cashIntent = nextStarted()
        assertEquals(CashPaymentActivity::class.java.name, cashIntent.component!!.className)
        val cash = Robolectric.buildActivity(CashPaymentActivity::class.java, cashIntent).setup().get()
        // The title reads "Monthly" only after the page has loaded, so the test waits for it.
        waitFor { cash.title == "Monthly" }
        assertEquals("Monthly", cash.title)
        // A hidden no-internet view shows the page reached the server.
        assertEquals(View.GONE, cash.findViewById<View>(R.id.noInternetView).visibility)
    }
}
