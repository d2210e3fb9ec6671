/*
 * Feeds the main page's blocks presenter from a local server on a free port and records every list
 * state it hands to its view. RecordingView keeps the states in order, so the test can check that
 * Loading came first and that the final Data state holds the rows. The presenter's results arrive
 * through the main looper, so the test idles that looper in a polling loop until a Data state
 * arrives or ten seconds pass. The rows are then checked by position and by type against the seed
 * data.
 */
package com.talnemex.androidtv.mvp.presenter

import android.os.Looper
import com.talnemex.androidtv.mvp.contracts.BlocksViewContract
import com.talnemex.api.ApiAuth
import com.talnemex.api.ServerUrl
import com.talnemex.app.Page
import com.talnemex.app.TvApplication
import com.talnemex.v3.items.BannerSection
import com.talnemex.v3.items.CardItem2
import com.talnemex.v3.items.CollectionItem
import com.talnemex.v3.items.ContentSegmentItem
import com.talnemex.v3.items.NewsItem2
import com.talnemex.v3.items.ListState
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortSeriesPosterItem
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

/** The main page's blocks, as BlocksFragment's presenter gives them to its view, from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class BlocksPagePresenterServerTest {
    private lateinit var server: Server

    /**
     * Records only the list states; scroll offsets are ignored, since the test checks content and
     * not layout.
     */
    private class RecordingView : BlocksViewContract {
        val states = ArrayList<ListState<List<Any>>>()
        override fun showItems(state: ListState<List<Any>>) {
            states += state
        }

        override fun onScrollOffset(topTranslate: Float, bottomTranslate: Float) {}
    }

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, which port() reads back to build the base
        // URL.
        server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        // Called only once the URL points at this test's server.
        ApiAuth.initRestProvider()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun mainPageShowsItsBannersAndCollectionsInOrder() {
        val presenter = BlocksPagePresenter(PageItem.Blocks(PageItem.PageInfo("main", Page.BLOCKS_PAGE, null, "Main"), true))
        val view = RecordingView()
        presenter.attachView(view)

        // Polls for up to 10 s. Each pass runs the main looper's queued work, then sleeps 20 ms so
        // background requests can complete.
        val deadline = System.currentTimeMillis() + 10_000
        while (view.states.none { it is ListState.Data } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // On a timeout no Data state exists, and the cast on the next line fails rather than the
        // wait itself.
        assertEquals(ListState.Loading, view.states.first())
        val rows = (view.states.last() as ListState.Data).data
        // Signed out, the favourites and continue watching blocks give no row.
        assertEquals(5, rows.size)

        // The rows are checked by index: banners, Popular, Free channels, news, then matches.
        val banners = rows[0] as BannerSection
        assertEquals(listOf("bn1", "bn2"), banners.items.map { it.id })

        val popular = rows[1] as ContentSegmentItem
        assertEquals("Popular", popular.name)
        // Popular mixes movies and series, so the ids are read through WithId rather than through
        // one item type.
        assertEquals(listOf("m1", "s1", "m2", "m3"), popular.items.map { (it as com.talnemex.difflist.WithId).id })
        assertTrue(popular.items[0] is ShortMoviePosterItem && popular.items[1] is ShortSeriesPosterItem)

        val channels = rows[2] as ContentSegmentItem
        assertEquals("Free channels", channels.name)
        assertEquals(listOf("ch1", "ch3"), channels.items.map { (it as ShortChannelItem).id })

        val news = rows[3] as ContentSegmentItem
        assertEquals(listOf("New season announced"), news.items.map { (it as NewsItem2).details.title })
        val matches = rows[4] as CollectionItem
        assertEquals(listOf("mt1"), matches.items.map { (it as CardItem2).id })
        presenter.detach()
    }
}
