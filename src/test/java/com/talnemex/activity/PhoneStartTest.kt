package com.talnemex.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.talnemex.api.ServerUrl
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

/**
 * The phone's start: on a phone-sized screen the launcher opens the main page in the page container, whose menu
 * lists the backend's pages; a menu page opens in place and lists its items.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneStartTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        // The application's first requests went out before the server's port was set: the connection comes back.
        val app = RuntimeEnvironment.getApplication()
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun launcherOpensTheMainPageWithTheMenuAndAMenuPageOpensInPlace() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        var page = shadowOf(app).nextStartedActivity
        for (i in 0 until 200) {
            if (page != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
            page = shadowOf(app).nextStartedActivity
        }
        assertEquals(page.toString(), PageContainerActivity::class.java.name, page!!.component!!.className)

        val container = Robolectric.buildActivity(PageContainerActivity::class.java, page).setup().get()
        container.findViewById<DrawerLayout>(com.talnemex.smartphone.R.id.drawer_layout).openDrawer(Gravity.START, false)
        val texts = waitForTexts(container, "The Long Road", "Watch later")
        assertTrue(texts.toString(), texts.containsAll(listOf("Main", "Movies", "Series", "Subscriptions", "Watch later", "Football tonight", "The Long Road")))

        find(container.window.decorView) { it is TextView && it.text.toString() == "Movies" }!!.let { (it.parent as View).performClick() }
        val movies = waitForTexts(container, "Night Train")
        assertTrue(movies.toString(), movies.contains("Night Train"))
        assertEquals("Movies", container.title)
    }

    private fun waitForTexts(activity: Activity, vararg wanted: String): List<String> {
        val texts = mutableListOf<String>()
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            texts.clear()
            collect(activity.window.decorView, texts)
            if (texts.containsAll(wanted.toList())) break
            Thread.sleep(50)
        }
        return texts
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }

    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }
}
