/*
 * Runs SearchScreenPresenter against a local Server on a free port, with no signed-in user, and
 * records everything it pushes to a fake view. setUp points ServerUrl at the server before calling
 * ApiAuth.initRestProvider, then clears any access token another test left behind. The test
 * attaches the view and issues a search. It then polls the main looper through awaitResults until
 * a Success state with a non-empty query appears, and checks the segments it holds.
 */
package com.talnemex.androidtv.mvp.presenter

import android.os.Looper
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.androidtv.mvp.contracts.SearchResults
import com.talnemex.androidtv.mvp.contracts.SearchScreen
import com.talnemex.app.TvApplication
import com.talnemex.v3.items.LoadState
import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.items.ShortMoviePosterItem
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

/** The search screen's presenter searches the stand-in server and hands the found segments to its view. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class SearchScreenPresenterTest {
    private lateinit var server: Server

    /**
     * Fake view that keeps every call in order, so the test can check both the initial setQuery
     * and the full sequence of load states.
     */
    private class View : SearchScreen {
        val queries = ArrayList<Pair<String, Boolean>>()
        val states = ArrayList<LoadState<SearchResults>>()
        override fun setQuery(query: String, noSearch: Boolean) { queries.add(query to noSearch) }
        override fun showState(state: LoadState<SearchResults>) { states.add(state) }
    }

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().cleanAccessToken()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Idles the main looper so posted work is delivered, then returns the latest state if it is a
     * Success with a non-empty query; a Success for the empty query does not count. Gives up after
     * 10 s, putting every recorded state in the failure message.
     */
    private fun View.awaitResults(): SearchResults {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            (states.lastOrNull() as? LoadState.Success)?.data?.takeIf { it.query.isNotEmpty() }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no results; states: $states")
    }

    @Test
    fun typedQueryFindsSeededMovie() {
        val view = View()
        val presenter = SearchScreenPresenter("")
        presenter.attachView(view)
        // Attaching with an empty initial query reports it exactly once, with noSearch set to
        // true.
        assertEquals(listOf("" to true), view.queries)

        presenter.search("night", immediately = false)
        val results = view.awaitResults()

        assertEquals("night", results.query)
        val movies = results.items.single { it.type == SearchResultSegmentItem.Type.MOVIES }
        assertEquals(listOf("m2"), movies.items.map { (it as ShortMoviePosterItem).id })
        assertEquals("Night Train", (movies.items.single() as ShortMoviePosterItem).name)
        // Nothing else in the seed is named so: no channels, series or events segments.
        assertEquals(1, results.items.size)
        // Some Loading state must have been shown on the way to the results, not just the final
        // Success.
        assertTrue(view.states.any { it is LoadState.Loading })
        presenter.destroy()
    }
}
