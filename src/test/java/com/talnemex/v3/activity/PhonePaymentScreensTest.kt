package com.talnemex.v3.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.talnemex.activity.LauncherActivity
import com.talnemex.activity.PageContainerActivity
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/** P6: the phone's promo code and payment pages, opened from the phone start as its router opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhonePaymentScreensTest {
    private lateinit var server: Server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    private fun nextStarted(): Intent {
        var intent: Intent? = null
        waitFor { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    private fun phoneStart(): Activity {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val page = nextStarted()
        assertEquals(PageContainerActivity::class.java.name, page.component!!.className)
        return Robolectric.buildActivity(PageContainerActivity::class.java, page).setup().get()
    }

    private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view is TextView) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    @Test
    fun promoCodeOpensItsProductsAndAnEmptyOrUnknownCodeIsRefused() {
        RouterImpl(phoneStart()).showPromoCode(null)
        val promoIntent = nextStarted()
        assertEquals(PromoCodeActivity::class.java.name, promoIntent.component!!.className)
        val promo = Robolectric.buildActivity(PromoCodeActivity::class.java, promoIntent).setup().get()
        val code = promo.findViewById<EditText>(R.id.promoCode)
        val activate = promo.findViewById<Button>(R.id.activatePromo)

        activate.performClick()
        assertEquals(app.getString(R.string.promo_code_empty), code.error?.toString())

        code.setText("NOSUCHCODE")
        code.error = null
        activate.performClick()
        waitFor { code.error != null }
        assertEquals(app.getString(R.string.promo_code_not_found), code.error?.toString())

        code.setText("save20")
        activate.performClick()
        val productsIntent = nextStarted()
        assertEquals(PromoProductsActivity::class.java.name, productsIntent.component!!.className)
        val products = Robolectric.buildActivity(PromoProductsActivity::class.java, productsIntent).setup().get()
        val list = products.findViewById<RecyclerView>(R.id.productsList)
        waitFor {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 2000)
            texts(list).contains("Premium")
        }
        assertTrue(texts(list).toString(), texts(list).contains("Premium"))
        assertEquals("SAVE20", products.findViewById<TextView>(R.id.code).text.toString())
    }

    private fun beginPayment(method: PaymentMethodItem): IndirectPaymentItem = runBlocking {
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value())
        val plan = ProductSource("pr1", null).load().await().plans.plans.first()
        val params = PaymentParams(
            PaymentParams.PaymentInfo.Subscription(
                hasAdditionalPlans = true, productName = "Premium", productId = "pr1", plan = plan, method = method, promoCode = null
            ),
            conflictsAccepted = true, warningShown = true, detailsShown = true, pinChecked = true
        )
        StartPaymentFlowInteractor(params).execute().indirectPayment!!
    }

    @Test
    fun cardAndCashPaymentPagesOpenAndStayUnpaid() {
        val container = phoneStart()
        RouterImpl(container).showNewCardPayment(beginPayment(NewCardPaymentMethod()))
        val cardIntent = nextStarted()
        assertEquals(NewCardPaymentActivity::class.java.name, cardIntent.component!!.className)
        val card = Robolectric.buildActivity(NewCardPaymentActivity::class.java, cardIntent).setup().get()
        waitFor { card.findViewById<View>(R.id.mainLayout).visibility == View.VISIBLE }
        assertEquals("Premium", card.findViewById<TextView>(R.id.planName).text.toString())
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.mainLayout).visibility)
        // The server never marks the payment paid: the page stays, the completed state never shows.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, card.findViewById<View>(R.id.completeLayout).visibility)

        RouterImpl(container).showCashPayment(beginPayment(CashPaymentMethod()))
        val cashIntent = nextStarted()
        assertEquals(CashPaymentActivity::class.java.name, cashIntent.component!!.className)
        val cash = Robolectric.buildActivity(CashPaymentActivity::class.java, cashIntent).setup().get()
        waitFor { cash.title == "Monthly" }
        assertEquals("Monthly", cash.title)
        assertEquals(View.GONE, cash.findViewById<View>(R.id.noInternetView).visibility)
    }
}
