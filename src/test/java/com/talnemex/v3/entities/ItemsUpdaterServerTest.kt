/*
 * These tests run against a local Server on a port the system picks. setUp points ServerUrl at it,
 * builds the REST provider, signs in, stores the token and then marks ch2 as a favourite; tearDown
 * removes that favourite before it stops the server. favoriteFlags passes one collection row
 * through ItemsUpdater.updateItems and turns each emitted list into the channels' favourite flags.
 * The last test feeds a loading state and a loaded state through
 * ObserveItemsListStateWithContentUpdatesInteractor to check that empty segments are dropped only
 * after loading is over.
 */
package com.talnemex.v3.entities

import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.incremental.list.ItemsListState
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.interactors.list.ObserveItemsListStateWithContentUpdatesInteractor
import com.talnemex.v3.items.ContentSegmentItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortCollectionItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rx.Observable
import server.Server
import java.util.concurrent.TimeUnit

/** Items get the favourite flags the server keeps for the user, also inside a collection's row. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class ItemsUpdaterServerTest {
    private lateinit var server: Server

    /**
     * The id fills both of the first two arguments and the rest are null.
     */
    private fun channel(id: String) = ShortChannelItem(id, id, null, null, null)

    /**
     * The row holds ch1 and then ch2, so the flag lists read in that order, for example [false,
     * true] when only ch2 is a favourite.
     */
    private val row = ContentSegmentItem("row", "Row", listOf(channel("ch1"), channel("ch2")), ShortCollectionItem("c1", "Row"))

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60_000)
        // Port 0 lets the system choose a free port, which port() then reads back for the URL.
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
        // await blocks until the server has the favourite, so every test starts with ch2 marked.
        ChannelsFavoritesManager.addToFavorites("ch2").await()
    }

    @After
    fun tearDown() {
        // This runs even when a test has already removed ch2, so the favourite never carries over
        // into another test.
        ChannelsFavoritesManager.removeFromFavorites("ch2").await()
        server.stop()
    }

    /**
     * updateItems can emit more than once as the flags arrive or change; filter skips emissions
     * until the predicate holds, and the default accepts the first. The timeout turns a wait that
     * never ends into a failure after ten seconds. single() requires the emitted list to hold
     * exactly the one row.
     */
    private fun favoriteFlags(updater: ItemsUpdater, predicate: (List<Boolean>) -> Boolean = { true }): List<Boolean> =
        updater.updateItems(listOf(row))
            .map { (it.single() as ContentSegmentItem).items.map { (it as ShortChannelItem).favorite } }
            .filter(predicate)
            .timeout(10, TimeUnit.SECONDS)
            .toBlocking().first()

    @Test
    fun channelsInACollectionRowGetTheirFavoriteFlagAndFollowItsRemoval() {
        val updater = ItemsUpdater()
        // An early emission of [false, false], sent before the favourites arrive, fails
        // contains(true) and is skipped.
        assertEquals(listOf(false, true), favoriteFlags(updater) { it.contains(true) })

        // The same updater is reused, so it has to emit again after the removal for this wait to
        // end.
        ChannelsFavoritesManager.removeFromFavorites("ch2").await()
        assertEquals(listOf(false, false), favoriteFlags(updater) { !it.contains(true) })
    }

    @Test
    fun withoutFavoritesEveryFlagIsFalse() {
        // The server still has ch2 as a favourite here, yet with updateFavorites off both flags
        // stay false.
        assertEquals(listOf(false, false), favoriteFlags(ItemsUpdater(updateFavorites = false)))
    }

    @Test
    fun loadedListsLoseTheirEmptySegmentsWhileLoadingPassesAsIs() {
        val emptyRow = row.copy(id = "empty", items = emptyList())
        val loading = ItemsListState<Any>(listOf(emptyRow), true)
        val loaded = ItemsListState<Any>(listOf(emptyRow, "header", row), false)
        val source = object : ObservableInteractor<ItemsListState<Any>, NoParams> {
            override fun interact(params: NoParams): Observable<ItemsListState<Any>> = Observable.just(loading, loaded)
        }

        // take(2) completes after the two states, and toList gathers them into one list.
        val states = ObserveItemsListStateWithContentUpdatesInteractor(source, ItemsUpdater(updateFavorites = false))
            .interact(NoParams()).take(2).timeout(10, TimeUnit.SECONDS).toList().toBlocking().single()

        // The loading state comes through as the very same object, with its empty segment kept.
        assertSame(loading, states[0])
        // Segments map to their ids and other items stay as they are, so [empty, "header", row]
        // becomes ["header", "row"].
        assertEquals(listOf("header", "row"), states[1].items.map { (it as? ContentSegmentItem)?.id ?: it })
        assertEquals(false, states[1].isLoading)
    }
}
