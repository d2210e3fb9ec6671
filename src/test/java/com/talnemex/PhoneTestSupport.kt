package com.talnemex

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.activity.LauncherActivity
import com.talnemex.activity.PageContainerActivity
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.smartphone.R
import com.talnemex.utils.OfflineModeManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.subjects.BehaviorSubject
import server.Server

/**
 * What the phone tests share: the stand-in server the app is pointed at, the seed user's sign-in and sign-out, the
 * phone start, and bounded waits that idle the main looper between tries.
 */
object PhoneTestSupport {
    /** How a wait tries: up to [tries] times, each after idling the main looper ([idleMs] of its clock on, else what is due), [pauseMs] apart. */
    data class Pace(val tries: Int = 200, val pauseMs: Long = 50, val idleMs: Long = 0)

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The stand-in server with the seed's data, started on a free port. */
    fun newServer(): Server = Server(Server.loadSeed(null), 60_000).also { it.start(0) }

    /**
     * Points the app at [server]. The API client's circuit breaker answers a request that failed (against the server of
     * the app's start or of an earlier test) with the same failure for the same path for a while: it starts afresh. The
     * sign-in calls keep the server they were first made for until told to read it again. Offline mode starts afresh
     * too. With [reconnect] the connection comes back, as the application's first requests went out before the server's
     * port was set.
     */
    fun useServer(server: Server, reconnect: Boolean = true, signIn: Boolean = false): Server {
        resetBreaker()
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        resetOffline()
        if (reconnect) {
            val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network))
            idle()
        }
        if (signIn) signIn()
        return server
    }

    /** The API client's circuit breaker forgets the failures it answers again for a while. */
    fun resetBreaker() {
        val breaker = ApiClient::class.java.getDeclaredField("sBreakerInterceptor").apply { isAccessible = true }.get(null)
        (breaker.javaClass.getDeclaredField("mErrorResponses").apply { isAccessible = true }.get(breaker) as MutableMap<*, *>).clear()
    }

    /**
     * Offline mode forgets a request that failed in an earlier test: its receiver, registered with that test's app, would
     * never hear this app's connection broadcast. One registered with this app stays, for the broadcast to end it.
     */
    fun resetOffline() {
        val receiver = OfflineModeManager::class.java.getDeclaredField("receiver").apply { isAccessible = true }
        val registered = receiver.get(null) ?: return
        if (shadowOf(app).registeredReceivers.any { it.broadcastReceiver === registered }) return
        receiver.set(null, null)
        @Suppress("UNCHECKED_CAST")
        (OfflineModeManager::class.java.getDeclaredField("offline").apply { isAccessible = true }.get(null) as BehaviorSubject<Boolean>).onNext(false)
    }

    fun startServer(reconnect: Boolean = true, signIn: Boolean = false) = useServer(newServer(), reconnect, signIn)

    /** Signs the seed's user in. */
    fun signIn() = ApiClient.getTokenAuthenticator().handleAccessToken(ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value())

    /** The token outlives the test (the authenticator keeps its preferences): the next test starts signed out. */
    fun signOut() = ApiClient.getTokenAuthenticator().cleanAccessToken()

    /** Stops [server] and signs out. */
    fun stop(server: Server?) {
        server?.stop()
        signOut()
    }

    /** Runs the main looper's due tasks, or with [forMs] moves its clock that far on, running what falls due. */
    fun idle(forMs: Long = 0) {
        if (forMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(forMs)) else shadowOf(Looper.getMainLooper()).idle()
    }

    /** Whether [done] held at a try of [pace]; with [failure], a wait that ends without it fails with that message. */
    fun waitFor(pace: Pace = Pace(), failure: (() -> String)? = null, done: () -> Boolean): Boolean {
        for (i in 0 until pace.tries) {
            idle(pace.idleMs)
            if (done()) return true
            Thread.sleep(pace.pauseMs)
        }
        val held = done()
        if (!held && failure != null) fail(failure())
        return held
    }

    fun nextStarted(pace: Pace = Pace()): Intent {
        var intent: Intent? = null
        waitFor(pace) { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    /** The phone start: the launcher opens the page container, once the app's start-up broadcast has registered the phone's pages. */
    fun phoneStart(pace: Pace = Pace()): Activity {
        idle()
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val page = nextStarted(pace)
        assertEquals(PageContainerActivity::class.java.name, page.component!!.className)
        return Robolectric.buildActivity(PageContainerActivity::class.java, page).setup().get()
    }

    /** The texts of the text views under [view]; with [visibleOnly], of those not hidden (nor under a hidden parent). */
    fun texts(view: View, visibleOnly: Boolean = true, into: MutableList<String> = mutableListOf()): MutableList<String> {
        if (visibleOnly && view.visibility != View.VISIBLE) return into
        if (view is TextView) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), visibleOnly, into)
        return into
    }

    /** What [view] shows once [done] holds for it, or at the last try. */
    fun waitForTexts(view: View, pace: Pace = Pace(), done: (List<String>) -> Boolean): List<String> {
        var shown: List<String> = emptyList()
        waitFor(pace) { shown = texts(view); done(shown) }
        return shown
    }

    /** What [activity] shows once it holds all of [wanted]; fails, with what it shows, when it never does. */
    fun waitForTexts(activity: Activity, vararg wanted: String, pace: Pace = Pace(400)): List<String> {
        val shown = waitForTexts(activity.window.decorView, pace) { it.containsAll(wanted.toList()) }
        assertTrue(shown.toString(), shown.containsAll(wanted.toList()))
        return shown
    }

    fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    /** The list row that shows [title]. */
    fun row(activity: Activity, title: String): View {
        var view: View = find(activity.window.decorView) { it is TextView && it.text.toString() == title && it.isShown }!!
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /** The page a click opened: in place, or in a new page container. */
    fun nextPage(activity: Activity, pace: Pace = Pace()): Activity {
        idle(pace.idleMs)
        Thread.sleep(pace.pauseMs)
        val intent = shadowOf(app).nextStartedActivity ?: return activity
        return Robolectric.buildActivity(PageContainerActivity::class.java, intent).setup().get()
    }

    /** The menu's page [title], opened from the phone start as a user taps it in the drawer. */
    fun openMenuPage(title: String, pace: Pace = Pace()): Activity {
        val container = phoneStart(pace)
        container.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START, false)
        waitForTexts(container, title, pace = pace)
        find(container.window.decorView) { it is TextView && it.text.toString() == title }!!.let { (it.parent as View).performClick() }
        return nextPage(container, pace)
    }
}
