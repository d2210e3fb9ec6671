package com.talnemex.v3.fragment

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talnemex.activity.PageContainerActivity
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiUser
import com.talnemex.api.ServerUrl
import com.talnemex.app.Page
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.PageItem
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/** The phone's browse pages in the page container, against the stand-in server, and their empty and offline states. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneBrowsePagesTest {
    private var server: Server? = null

    private fun startServer(signIn: Boolean = false) {
        // The API client's circuit breaker answers a path that failed in an earlier test (the offline test's) with the
        // same failure for a while: this test's server starts it afresh.
        val breaker = ApiClient::class.java.getDeclaredField("sBreakerInterceptor").apply { isAccessible = true }.get(null)
        (breaker.javaClass.getDeclaredField("mErrorResponses").apply { isAccessible = true }.get(breaker) as MutableMap<*, *>).clear()
        server = Server(Server.loadSeed(null), 60_000).also { it.start(0) }
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server!!.port() + "/"
        // The application's first requests went out before the server's port was set: the connection comes back.
        val app = RuntimeEnvironment.getApplication()
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network))
        shadowOf(Looper.getMainLooper()).idle()
        ApiAuth.initRestProvider()
        if (signIn) {
            ApiClient.getTokenAuthenticator().handleAccessToken(ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value())
        }
    }

    @After
    fun tearDown() {
        server?.stop()
        // The token outlives the test (the authenticator keeps its preferences): the next test starts signed out.
        ApiClient.getTokenAuthenticator().cleanAccessToken()
    }

    private fun open(page: String, item: PageItem? = null, filters: ContentFilters? = null): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PageContainerActivity::class.java).setAction(page)
        item?.let { intent.putExtra("item", it) }
        filters?.let { intent.putExtra("filter_state_MoviesPageFragment", it) }
        return Robolectric.buildActivity(PageContainerActivity::class.java, intent).setup().get()
    }

    private fun page(key: String) = PageItem.BuiltIn(PageItem.PageInfo(key, key, null, key))

    private fun waitFor(activity: Activity, done: (List<String>) -> Boolean): List<String> {
        val texts = mutableListOf<String>()
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            texts.clear()
            collect(activity.findViewById(R.id.content), texts)
            if (done(texts)) break
            Thread.sleep(50)
        }
        return texts
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }

    private fun visible(activity: Activity, id: Int): Boolean {
        var view: View? = activity.findViewById<View>(R.id.content).findViewById(id)
        while (view != null) {
            if (view.visibility != View.VISIBLE) return false
            view = view.parent as? View
        }
        return true
    }

    @Test
    fun moviesAndSeriesListTheCatalogue() {
        startServer()
        val movies = waitFor(open(Page.MOVIES, page(Page.MOVIES))) { "Night Train" in it }
        assertTrue(movies.toString(), movies.containsAll(listOf("The Long Road", "Night Train")))
        val series = waitFor(open(Page.SERIALS, page(Page.SERIALS))) { "City Lights" in it }
        assertTrue(series.toString(), "City Lights" in series)
    }

    @Test
    fun anEpisodeInProgressIsListedWithItsSeries() {
        startServer(signIn = true)
        ApiUser().saveWatchProgress("episodes", "e2", 600, 2600).toBlocking().value()
        ApiUser().saveWatchProgress("movies", "m1", 900, 5400).toBlocking().value()
        val texts = waitFor(open(Page.CONTINUE_WATCHING, page(Page.CONTINUE_WATCHING))) { "City Lights" in it && "The Long Road" in it }
        assertTrue(texts.toString(), texts.containsAll(listOf("City Lights", "Episode 2", "The Long Road")))
    }

    @Test
    fun aGenreWithoutMoviesShowsTheEmptyLabel() {
        startServer()
        val activity = open(Page.MOVIES, page(Page.MOVIES), ContentFilters(genreIds = setOf("g7")))
        waitFor(activity) { visible(activity, R.id.emptyStubLabel) }
        assertTrue(visible(activity, R.id.emptyStubLabel))
        assertFalse("The Long Road" in waitFor(activity) { true })
    }

    @Test
    fun withoutTheBackendTheBlocksPageShowsTheOfflineLabel() {
        ServerUrl.getInstance().value = "http://127.0.0.1:1/"
        val main = PageItem.Blocks(PageItem.PageInfo("main", Page.BLOCKS_PAGE, null, "Main"), true)
        val activity = open(Page.BLOCKS_PAGE, main)
        waitFor(activity) { visible(activity, R.id.offlineLabel) }
        assertTrue(visible(activity, R.id.offlineLabel))
    }
}
