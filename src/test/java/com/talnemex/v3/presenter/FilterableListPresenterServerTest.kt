/*
 * Drives FilterableListPresenter for movies against a local Server with no user signed in, and
 * captures both the filter panel's states and the list's updates through one view object. Once the
 * first full list and the filter options have arrived, the test feeds selections into the nested
 * filterPresenter and waits for the list to match exactly. Each selection is a whole
 * ContentFilters, so a later selection replaces the earlier choice rather than adding to it.
 */
package com.talnemex.v3.presenter

import android.os.Looper
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.difflist.DiffListData
import com.talnemex.v3.contract.Filter
import com.talnemex.v3.contract.FilterableView
import com.talnemex.v3.contract.ItemsView
import com.talnemex.v3.interactors.movies.GetMoviesInteractor
import com.talnemex.v3.interactors.offline.ListUpdate
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.ShortVodItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/**
 * The movies page with filters: the filter options and the movies come from the stand-in server, and
 * each filter the user picks loads the list again, narrowed by it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class FilterableListPresenterServerTest {
    private lateinit var server: Server

    /**
     * The view below fills these lists across the whole test; each test method gets a fresh
     * instance, so both lists start empty.
     */
    private val filterStates = ArrayList<Filter.State>()
    private val updates = ArrayList<ListUpdate<out DiffListData<*>>>()

    /**
     * The same filter and items views are returned on every call, which keeps all renders in these
     * two lists.
     */
    private val view = object : FilterableView {
        private val filterView = object : Filter.View {
            override fun showState(state: Filter.State) { filterStates.add(state) }
        }
        private val itemsView = object : ItemsView {
            override fun renderState(mayOfflineState: ListUpdate<out DiffListData<*>>) { updates.add(mayOfflineState) }
        }

        override fun getFilterView(): Filter.View = filterView

        override fun getItemsView(): ItemsView = itemsView
    }

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
        ApiAuth.initRestProvider()
        // The token is cleared, so these requests run without a signed-in user.
        ApiClient.getTokenAuthenticator().cleanAccessToken()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Returns null until the latest update is complete (hasMore false), so a partial page can
     * never match an expected list.
     */
    private fun shownNames(): List<String>? = updates.lastOrNull()?.takeIf { !it.data.hasMore }?.data?.items?.map { (it as ShortVodItem).name }

    /**
     * Waits up to 10 s until the shown names equal expected in order, then asserts that they do; a
     * list that matched briefly and then changed again fails the assert.
     */
    private fun awaitList(expected: List<String>) {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline && shownNames() != expected) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(expected, shownNames())
    }

    @Test
    fun pickedFiltersNarrowTheMovies() {
        val presenter = FilterableListPresenter(ContentFilters(), GetMoviesInteractor(), ContentType.MOVIES)
        presenter.attachView(view)

        // The 3 named movies followed by Short film 1 to 18, 21 names in all and in that order;
        // the list must be complete, with no further page pending.
        awaitList(listOf("The Long Road", "Night Train", "Velvet Hours") + (1..18).map { "Short film $it" })
        val deadline = System.currentTimeMillis() + 10_000
        // The filter options may arrive after the movies, so they are waited for separately.
        while (System.currentTimeMillis() < deadline && filterStates.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val options = filterStates.last().options
        assertEquals(listOf("Drama", "Thriller", "Comedy"), options.genres.map { it.name })
        assertEquals(listOf("English", "French"), options.languages.map { it.name })
        assertEquals(listOf("USA", "France"), options.countries.map { it.name })

        // Only genre g6 is selected; the list is expected to shrink to one movie, and the filter
        // panel is expected to show that selection back.
        presenter.filterPresenter.onFiltersSelected(ContentFilters(genreIds = setOf("g6")))
        awaitList(listOf("Night Train"))
        assertEquals(setOf("g6"), filterStates.last().selected.genreIds)

        // This ContentFilters has no genre, and the result is a different movie, so the earlier
        // genre no longer applies while language and country narrow the list together.
        presenter.filterPresenter.onFiltersSelected(ContentFilters(languageIds = setOf("en"), countryIds = setOf("US")))
        awaitList(listOf("The Long Road"))

        presenter.destroy()
    }
}
