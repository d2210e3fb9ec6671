package com.talnemex.v3.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.PhoneTestSupport.app
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.phoneStart
import com.talnemex.PhoneTestSupport.signIn
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.texts
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.androidtv.activity.PaymentFlowActivity
import com.talnemex.utils.AuthConfigManager
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiSubscriptions
import com.talnemex.smartphone.R
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.features.products.ProductRepository
import com.talnemex.v3.items.PaymentStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowDialog
import com.talnemex.TvTestSupport
import com.talnemex.leanback.activity.ConfirmUserByCodeScreenActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server

/**
 * The phone's sign-in page from the menu header (its texts and links, and the header once signed in), the
 * subscriptions and disable-ads screens, opened from the phone start, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneSignInAndProductsTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = stop(server)

    private fun shown(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return texts(list, visibleOnly = false)
    }

    private fun <T : View> all(view: View, type: Class<T>, out: MutableList<T> = mutableListOf()): List<T> {
        if (type.isInstance(view)) out.add(type.cast(view))
        if (view is ViewGroup) for (i in 0 until view.childCount) all(view.getChildAt(i), type, out)
        return out
    }

    /** The payment flow opens for the product, and the server still holds no subscription of the user's. */
    private fun assertPaymentOpensAndStaysUnpaid() {
        val payment = nextStarted()
        assertEquals(PaymentFlowActivity::class.java.name, payment.component!!.className)
        assertEquals("pr1", payment.getStringExtra("id"))
        assertTrue(ApiSubscriptions().getSubscriptions().toBlocking().value().isEmpty())
    }

    /** The phone start, then the drawer's header's sign-in button: the sign-in page it opens. */
    private fun signInFromTheMenuHeader(container: android.app.Activity = phoneStart()): SignInDefaultActivity {
        // The phone's receiver registers its sign-in page once the server's sign-in config has come. The app started
        // before this test's server, so its request failed: the phone's init is run again against this server.
        AuthConfigManager.getConfigAsync().toBlocking().value()
        com.talnemex.smartphone.LibraryInit().onReceive(app, Intent())
        idle()
        container.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START, false)
        waitForTexts(container, "Sign in")
        container.findViewById<View>(R.id.signIn).performClick()
        val intent = nextStarted()
        assertEquals(SignInDefaultActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SignInDefaultActivity::class.java, intent).setup().get()
    }

    @Test
    fun signInFromTheMenuHeaderAfterAnEmptyPhoneAndAWrongPasswordAreRefused() {
        val container = phoneStart()
        val screen = signInFromTheMenuHeader(container)
        val root = screen.findViewById<ViewGroup>(android.R.id.content)
        val (phoneInput, passwordInput) = all(root, TextInputLayout::class.java)
        // The page's texts: the fields' hints, the password reset and sign-up links, the sign-in button.
        val shown = waitForTexts(screen, "Forgot your password?", "Sign up", "Sign in")
        assertEquals("Phone number or e-mail", phoneInput.hint.toString())
        assertEquals("Password", passwordInput.hint.toString())
        val signInButton = all(root, Button::class.java).first { it.text.toString() == "Sign in" }
        assertFalse(shown.toString(), "Sign in with this number" in shown)

        signInButton.performClick()
        waitFor { phoneInput.error != null }
        assertEquals(app.getString(R.string.invalid_phone_error), phoneInput.error?.toString())

        screen.findViewById<EditText>(R.id.phone).setText("9120000001")
        screen.findViewById<EditText>(R.id.password).setText("wrong-password")
        signInButton.performClick()
        waitFor { passwordInput.error != null }
        assertEquals(app.getString(R.string.write_valid_password), passwordInput.error?.toString())
        assertFalse(ApiClient.getTokenAuthenticator().isUserAuthorized)

        screen.findViewById<EditText>(R.id.password).setText("secret1")
        signInButton.performClick()
        waitFor { screen.isFinishing }
        assertTrue(ApiClient.getTokenAuthenticator().isUserAuthorized)
        // The menu's header now shows the signed-in user's profile in place of the sign-in button.
        waitFor { container.findViewById<View>(R.id.signIn).visibility == View.GONE }
        assertEquals(View.GONE, container.findViewById<View>(R.id.signIn).visibility)
        assertEquals(View.VISIBLE, container.findViewById<View>(R.id.profileLayout).visibility)
    }

    @Test
    fun aUserNotConfirmedSigningInConfirmsByTheCodeSentAndIsSignedIn() {
        val screen = signInFromTheMenuHeader()
        screen.findViewById<EditText>(R.id.phone).setText("9120000002")
        screen.findViewById<EditText>(R.id.password).setText("secret2")
        all(screen.findViewById(android.R.id.content), Button::class.java).first { it.text.toString() == "Sign in" }.performClick()

        // Not the "Failed to connect" dialog: the confirmation screen, which sends the code as it opens.
        val confirm = TvTestSupport.opened(ConfirmUserByCodeScreenActivity::class.java)
        assertNull(ShadowDialog.getLatestDialog())
        val code = TvTestSupport.waitForValue("code sent") { TvTestSupport.userField(server, "9120000002", "confirmCode") } as String
        TvTestSupport.type(confirm, 0, code)
        assertTrue("the screen closes", waitFor { confirm.isFinishing })
        assertEquals(true, TvTestSupport.userField(server, "9120000002", "confirmed"))
        assertTrue(ApiClient.getTokenAuthenticator().isUserAuthorized)
        assertTrue("the sign-in page closes", waitFor { screen.isFinishing })
    }

    @Test
    fun theSignInPagesLinksOpenSignUpAndPasswordReset() {
        val container = phoneStart()
        AuthConfigManager.getConfigAsync().toBlocking().value()
        com.talnemex.smartphone.LibraryInit().onReceive(app, Intent())
        idle()
        RouterImpl(container).showSignIn()
        val screen = Robolectric.buildActivity(SignInDefaultActivity::class.java, nextStarted()).setup().get()
        screen.findViewById<EditText>(R.id.phone).setText("9120000001")
        find(screen.window.decorView) { it is TextView && it.text.toString() == "Forgot your password?" }!!.performClick()
        assertEquals(ResetPasswordLoginScreenActivity::class.java.name, nextStarted().component!!.className)
        find(screen.window.decorView) { it is TextView && it.text.toString() == "Sign up" }!!.performClick()
        assertTrue(nextStarted().component!!.className.contains("SignUp"))
    }

    @Test
    fun subscriptionsPageListsTheServersProductsAndAProductOpensItsPayment() {
        val container = phoneStart()
        signIn()
        RouterImpl(container).showSubscriptions()
        val intent = nextStarted()
        assertEquals(SubscriptionsScreenActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(SubscriptionsScreenActivity::class.java, intent).setup().get()
        val list = find(screen.findViewById(android.R.id.content)) { it is RecyclerView } as RecyclerView
        waitFor { shown(list).contains("Premium") }
        assertEquals(listOf(app.getString(R.string.my_subscriptions), app.getString(R.string.no_subscriptions),
            app.getString(R.string.available_subscriptions), "Premium"), shown(list))
        list.getChildAt(3).performClick()
        assertPaymentOpensAndStaysUnpaid()
    }

    /** A tap on the shown text [text] (on the nearest parent of it that takes a click). */
    private fun tap(activity: android.app.Activity, text: String) {
        var view: View? = null
        waitFor { view = find(activity.window.decorView) { it is TextView && it.text.toString() == text && it.isShown }; view != null }
        assertTrue("\"$text\" shown: " + texts(activity.window.decorView), view != null)
        generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
    }

    /**
     * Premium tapped on the menu's Subscriptions page [page]: its purchase flow opens, where a tap on [plan] lists the
     * plan's payment methods by their names and a tap on [method] begins the payment: the page that opens for it.
     */
    private fun payPremium(page: android.app.Activity, plan: String, method: String): Intent {
        com.talnemex.PhoneTestSupport.row(page, "Premium").performClick()
        val flow = Robolectric.buildActivity(PaymentFlowActivity::class.java, nextStarted()).setup().get()
        tap(flow, plan)
        tap(flow, method)
        return nextStarted()
    }

    @Test
    fun aPlanOfTheSubscriptionsPagesProductLeadsToTheCardCashAndExternalPaymentPagesThatStayUnpaid() {
        signIn()
        val page = com.talnemex.PhoneTestSupport.openMenuPage("Subscriptions")
        waitForTexts(page, "Premium")

        // Monthly is paid by a new card: its page, where the payment stays unpaid.
        val cardIntent = payPremium(page, "Monthly", "Pay with a new card")
        assertEquals(NewCardPaymentActivity::class.java.name, cardIntent.component!!.className)
        val card = Robolectric.buildActivity(NewCardPaymentActivity::class.java, cardIntent).setup().get()
        waitFor { card.findViewById<View>(R.id.mainLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, card.findViewById<View>(R.id.completeLayout).visibility)
        // The begun payment is pending: the product's flow shows its plan as processing, and no plan to choose.
        com.talnemex.PhoneTestSupport.row(page, "Premium").performClick()
        val pending = Robolectric.buildActivity(PaymentFlowActivity::class.java, nextStarted()).setup().get()
        assertFalse(waitForTexts(pending, "Monthly").contains("Yearly"))
        // The app keeps that record for its run only: a new start forgets it.
        ProductRepository.setPaymentStatus("pr1", PaymentStatus.Idle)

        // Yearly is also paid in cash, or on the operator's external page (opened in the browser).
        val cashIntent = payPremium(page, "Yearly", "Cash")
        assertEquals(CashPaymentActivity::class.java.name, cashIntent.component!!.className)
        val cash = Robolectric.buildActivity(CashPaymentActivity::class.java, cashIntent).setup().get()
        waitFor { cash.title == "Yearly" }
        assertEquals("Yearly", cash.title)
        ProductRepository.setPaymentStatus("pr1", PaymentStatus.Idle)

        val external = payPremium(page, "Yearly", "Payment")
        assertEquals(Intent.ACTION_VIEW, external.action)
        assertTrue(external.dataString, external.dataString!!.startsWith("http://127.0.0.1:${server.port()}/pay/"))
        assertTrue(ApiSubscriptions().getSubscriptions().toBlocking().value().isEmpty())
    }

    @Test
    fun disableAdsScreenListsTheServersProductsAndItsPriceOpensThePayment() {
        val container = phoneStart()
        signIn()
        RouterImpl(container).disableAds()
        val intent = nextStarted()
        assertEquals(DisableAdsScreenActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(DisableAdsScreenActivity::class.java, intent).setup().get()
        val list = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list)
        waitFor {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 2000)
            texts(list, visibleOnly = false).contains("Premium")
        }
        assertTrue(texts(list, visibleOnly = false).toString(), texts(list, visibleOnly = false).contains("Premium"))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loadingIndicator).visibility)
        list.getChildAt(0).findViewById<Button>(R.id.priceButton).performClick()
        assertPaymentOpensAndStaysUnpaid()
    }
}
