/*
 * Runs the channel, movie and series short-details presenters and the filterable channels list
 * presenter against a local Server with a signed-in user, and checks what each one renders. Each
 * test attaches a view object that appends every rendered state to a list, so the last element is
 * what the screen currently shows. Results are delivered on the main looper, so the tests poll
 * through await, which idles that looper until a condition holds. setUp must finish signing in
 * before any presenter is created, and tearDown drops the token before it stops the server.
 */
package com.talnemex.v3.presenter

import android.os.Looper
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.difflist.DiffListData
import com.talnemex.v3.contract.ChannelDetailsStub
import com.talnemex.v3.contract.Filter
import com.talnemex.v3.contract.FilterableList
import com.talnemex.v3.contract.ItemsView
import com.talnemex.v3.contract.MovieDetailsStub
import com.talnemex.v3.contract.SeriesDetailsStub
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.interactors.offline.ListUpdate
import com.talnemex.v3.items.BaseVodInfo
import com.talnemex.v3.items.ChannelDetailsStubItem
import com.talnemex.v3.items.MovieDetailsStubItem
import com.talnemex.v3.items.OnAirChannelItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/** The phone's short details screens and the favorite channels list, against the stand-in server (signed in). */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class DetailsStubPresentersServerTest {
    /**
     * JUnit creates a fresh test instance for each test method, so each test gets its own server;
     * setUp starts it and tearDown stops it.
     */
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        // The order matters here: the server is started, then its port is read back into the base
        // URL, then the REST provider is initialised, and only then does the user sign in.
        ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
        ApiAuth.initRestProvider()
        // Blocks on the sign-in result and hands the token to the shared authenticator, so the
        // presenters' requests run as that user.
        ApiClient.getTokenAuthenticator().handleAccessToken(ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value())
    }

    @After
    fun tearDown() {
        // The token is cleared before the server stops, so the next test starts with a signed-out
        // shared authenticator.
        ApiClient.getTokenAuthenticator().cleanAccessToken()
        server.stop()
    }

    /**
     * Polls done about every 20 ms for up to 10 s, running queued main-looper tasks on each round
     * so that results posted to the main thread reach the view, and then asserts done with the
     * given message. For example, a condition that becomes true after 150 ms ends the loop after
     * about 8 rounds.
     */
    private fun await(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what, done())
    }

    @Test
    fun channelStubShowsChannelAndTogglesFavorite() {
        // Every render is appended, so earlier states stay in the list and last() is the one on
        // screen.
        val states = ArrayList<ChannelDetailsStubItem>()
        val presenter = ChannelDetailsStubPresenter("ch1")
        presenter.attachView(object : ChannelDetailsStub.View {
            override fun renderState(state: ChannelDetailsStubItem) { states.add(state) }
        })
        await("channel shown") { states.isNotEmpty() }
        assertEquals("First", states.last().info.name)
        assertEquals(false, states.last().favorite)

        presenter.addToFavorites()
        // The wait checks the last state's flag rather than a count of states, so it holds however
        // many renders the toggle produces.
        await("channel became a favorite") { states.last().favorite == true }
        presenter.removeFromFavorites()
        await("channel no longer a favorite") { states.last().favorite == false }
        presenter.destroy()
    }

    @Test
    fun movieStubShowsMovieAndTogglesBookmark() {
        val states = ArrayList<MovieDetailsStubItem>()
        val presenter = MovieDetailsStubPresenter("m2")
        presenter.attachView(object : MovieDetailsStub.View {
            override fun renderState(state: MovieDetailsStubItem) { states.add(state) }
        })
        await("movie shown") { states.isNotEmpty() }
        assertEquals("Night Train", states.last().info.name)
        assertEquals(false, states.last().favorite)

        presenter.addToBookmarks()
        await("movie bookmarked") { states.last().favorite == true }
        presenter.removeFromBookmarks()
        await("bookmark removed") { states.last().favorite == false }
        presenter.destroy()
    }

    @Test
    fun seriesStubLoadsOnceAndRendersAgainOnReattach() {
        val states = ArrayList<BaseVodInfo>()
        val view = object : SeriesDetailsStub.View {
            override fun renderState(state: BaseVodInfo) { states.add(state) }
        }
        val presenter = SeriesDetailsStubPresenter("s1")
        presenter.attachView(view)
        await("series shown") { states.isNotEmpty() }
        assertEquals("City Lights", states.last().name)

        // Nothing idles the looper between detach and reattach, so the size check below passes
        // only if attachView renders synchronously.
        presenter.detach()
        presenter.attachView(view)
        // The kept details are shown at once, without waiting on the server.
        assertEquals(2, states.size)
        assertEquals("City Lights", states.last().name)
        presenter.destroy()
    }

    @Test
    fun channelsListFollowsFavorites() {
        val updates = ArrayList<ListUpdate<out DiffListData<*>>>()
        val view = object : FilterableList.View {
            private val filterView = object : Filter.View {
                override fun showState(state: Filter.State) {}
            }
            private val itemsView = object : ItemsView {
                override fun renderState(mayOfflineState: ListUpdate<out DiffListData<*>>) { updates.add(mayOfflineState) }
            }

            override fun getFilterView(): Filter.View = filterView

            override fun getItemsView(): ItemsView = itemsView
        }
        // Returns null until the latest update is a complete list (hasMore false), and otherwise
        // the channel names in order. Each item is cast to OnAirChannelItem, so any other item
        // type fails the test with a ClassCastException.
        fun shown(): List<String>? =
            updates.lastOrNull()?.takeIf { !it.data.hasMore }?.data?.items?.map { (it as OnAirChannelItem).channel.name }

        val presenter = FilterableChannelsListPresenter()
        presenter.attachView(view)
        await("list shown") { shown() != null }
        assertFalse("Sport" in shown()!!)

        // The favorite is changed through the manager, not through the presenter, and that change
        // is awaited before polling; the list is expected to follow it on its own.
        ChannelsFavoritesManager.addToFavorites("ch2").await()
        // Comparing with true here, and with false below, means that a list still loading (null)
        // keeps the wait going in both directions.
        await("favorite channel listed") { shown()?.contains("Sport") == true }
        ChannelsFavoritesManager.removeFromFavorites("ch2").await()
        await("channel gone with its favorite") { shown()?.contains("Sport") == false }
        presenter.destroy()
    }
}
