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
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.androidtv.activity.PaymentFlowActivity
import com.talnemex.utils.AuthConfigManager
import com.talnemex.activity.LauncherActivity
import com.talnemex.activity.PageContainerActivity
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.ServerUrl
import com.talnemex.smartphone.R
import com.talnemex.v3.navigation.RouterImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** P5, P6: the phone's sign-in, subscriptions and disable-ads screens, opened from the phone start as its router opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneSignInAndProductsTest {
    private lateinit var server: Server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        // The API client's circuit breaker answers a request that failed (against the server of the app's start or of
        // an earlier test) with the same failure for the same path for a while: this test's server starts it afresh.
        val breaker = ApiClient::class.java.getDeclaredField("sBreakerInterceptor").apply { isAccessible = true }.get(null)
        (breaker.javaClass.getDeclaredField("mErrorResponses").apply { isAccessible = true }.get(breaker) as MutableMap<*, *>).clear()
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        // The sign-in calls keep the server they were first made for until told to read it again.
        ApiAuth.initRestProvider()
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        ApiClient.getTokenAuthenticator().cleanAccessToken()
        server.stop()
    }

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

    private fun findList(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findList(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun shown(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return texts(list)
    }

    private fun <T : View> all(view: View, type: Class<T>, out: MutableList<T> = mutableListOf()): List<T> {
        if (type.isInstance(view)) out.add(type.cast(view))
        if (view is ViewGroup) for (i in 0 until view.childCount) all(view.getChildAt(i), type, out)
        return out
    }

    private fun signIn() {
        ApiClient.getTokenAuthenticator().handleAccessToken(ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value())
    }

    /** The payment flow opens for the product, and the server still holds no subscription of the user's. */
    private fun assertPaymentOpensAndStaysUnpaid() {
        val payment = nextStarted()
        assertEquals(PaymentFlowActivity::class.java.name, payment.component!!.className)
        assertEquals("pr1", payment.getStringExtra("id"))
        assertTrue(ApiSubscriptions().getSubscriptions().toBlocking().value().isEmpty())
    }

    @Test
    fun signInOnThePhoneScreenAfterAnEmptyPhoneAndAWrongPasswordAreRefused() {
        val container = phoneStart()
        // The phone's receiver registers its sign-in page once the server's sign-in config has come. The app started
        // before this test's server, so its request failed: the phone's init is run again against this server.
        AuthConfigManager.getConfigAsync().toBlocking().value()
        com.talnemex.smartphone.LibraryInit().onReceive(app, Intent())
        shadowOf(Looper.getMainLooper()).idle()
        RouterImpl(container).showSignIn()
        val intent = nextStarted()
        assertEquals(SignInDefaultActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(SignInDefaultActivity::class.java, intent).setup().get()
        val root = screen.findViewById<ViewGroup>(android.R.id.content)
        val (phoneInput, passwordInput) = all(root, TextInputLayout::class.java)
        // The layout's buttons: sign up, sign in, sign in by number.
        val signInButton = all(root, Button::class.java)[1]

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
        assertTrue(screen.isFinishing)
    }

    @Test
    fun subscriptionsPageListsTheServersProductsAndAProductOpensItsPayment() {
        val container = phoneStart()
        signIn()
        RouterImpl(container).showSubscriptions()
        val intent = nextStarted()
        assertEquals(SubscriptionsScreenActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(SubscriptionsScreenActivity::class.java, intent).setup().get()
        val list = findList(screen.findViewById(android.R.id.content))!!
        waitFor { shown(list).contains("Premium") }
        assertEquals(listOf(app.getString(R.string.my_subscriptions), app.getString(R.string.no_subscriptions),
            app.getString(R.string.available_subscriptions), "Premium"), shown(list))
        list.getChildAt(3).performClick()
        assertPaymentOpensAndStaysUnpaid()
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
            texts(list).contains("Premium")
        }
        assertTrue(texts(list).toString(), texts(list).contains("Premium"))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loadingIndicator).visibility)
        list.getChildAt(0).findViewById<Button>(R.id.priceButton).performClick()
        assertPaymentOpensAndStaysUnpaid()
    }
}
