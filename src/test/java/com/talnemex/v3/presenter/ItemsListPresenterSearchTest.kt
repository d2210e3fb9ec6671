/*
 * Checks that ItemsListPresenter, given a movie search interactor and a query, loads the results
 * from a local Server and passes them to its view as a ListUpdate. No user is signed in. The test
 * idles the main looper until an update with items appears, then checks the names found and that
 * no further page is pending.
 */
package com.talnemex.v3.presenter

import android.os.Looper
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.difflist.DiffListData
import com.talnemex.v3.contract.ItemsView
import com.talnemex.v3.interactors.offline.ListUpdate
import com.talnemex.v3.interactors.search.GetMoviesSearchResultInteractor
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.params.PaginatedSearchParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/** A search result screen's list: the presenter pages the movies found on the stand-in server into its view. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class ItemsListPresenterSearchTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
        ApiAuth.initRestProvider()
        // The search runs without a signed-in user.
        ApiClient.getTokenAuthenticator().cleanAccessToken()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun moviesSearchResultIsRendered() {
        val updates = ArrayList<ListUpdate<out DiffListData<*>>>()
        val presenter = ItemsListPresenter()
        presenter.attachView(object : ItemsView {
            override fun renderState(mayOfflineState: ListUpdate<out DiffListData<*>>) { updates.add(mayOfflineState) }
        })
        // The interactor and its params are passed on each call, so the presenter itself is not
        // tied to search; "long" is the query sent.
        presenter.loadItems(GetMoviesSearchResultInteractor(), PaginatedSearchParams("long"))

        val deadline = System.currentTimeMillis() + 10_000
        // isNullOrEmpty covers both the case with no update yet (null) and an update with an empty
        // list, so only a non-empty result ends the wait.
        while (System.currentTimeMillis() < deadline && updates.lastOrNull()?.data?.items.isNullOrEmpty()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // If the wait timed out with no updates at all, last() throws NoSuchElementException
        // instead of failing an assert.
        val last = updates.last()
        assertEquals(listOf("The Long Road"), last.data.items.map { (it as ShortMoviePosterItem).name })
        // One short page: nothing more to load.
        assertFalse(last.data.hasMore)
        presenter.destroy()
    }
}
