/*
 * Tests three read paths against a local Server with a signed-in user: the watch history with day
 * headers, FAQ questions grouped by section, and search widget suggestions. The history test first
 * saves progress through ApiUser so the history has two entries. The search test drives
 * ObserveSearchWidgetStateInteractor by visibility and query, then filters its state stream until
 * both suggestion kinds are present.
 */
package com.talnemex.v3.interactors.watched

import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiUser
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.v3.contracts.SearchWidget
import com.talnemex.v3.interactors.ObserveSearchWidgetStateInteractor
import com.talnemex.v3.interactors.collections.GetQuestionsByPlatformInteractor
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.ContinueWatchingHeader
import com.talnemex.v3.items.SearchSuggestionItem
import com.talnemex.v3.items.WatchedItem
import com.talnemex.v3.items.params.PaginationParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server
import java.util.concurrent.TimeUnit

/** The watch history with its day headers, the FAQ by section and the search suggestions, from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class HistoryFaqAndSearchServerTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun moviesWatchedTheSameDayShareOneHeaderTheLastWatchedFirst() {
        // 600 of 6000 is 10 percent; m2's 3000 of 6000 below is 50 percent.
        ApiUser().saveWatchProgress("movies", "m1", 600, 6000).toBlocking().value()
        ApiUser().saveWatchProgress("movies", "m2", 3000, 6000).toBlocking().value()

        // Entries come back with the last watched first: m2, saved last, precedes m1.
        val list = GetWatchHistoryWithHeadersInteractor().interact(PaginationParams()).toBlocking().value().items

        // Both were watched the same day: one header, before them.
        assertTrue(list[0] is ContinueWatchingHeader)
        // Drops the header and pairs each movie's id with its percent.
        assertEquals(listOf("m2" to 50, "m1" to 10), list.drop(1).map { (it as WatchedItem.Movie).let { m -> m.item.id to m.progressPercents } })
    }

    @Test
    fun questionsComeInTheirSections() {
        val sections = GetQuestionsByPlatformInteractor().interact("android_tv").toBlocking().value()
        // Sections and their question ids keep the order account, then payments.
        assertEquals(
            listOf("account" to listOf("q1"), "payments" to listOf("q2")),
            sections.map { it.section to it.questions.map { q -> q.id } }
        )
    }

    @Test
    fun aShownWidgetSuggestsTheTopMatchThenTheServersSuggestionsForTheQuery() {
        val interactor = ObserveSearchWidgetStateInteractor { null }
        val states = interactor.interact(NoParams())
        // Before setVisibility(true), the first state is Hidden.
        assertEquals(SearchWidget.State.Hidden, states.toBlocking().first())

        interactor.setVisibility(true)
        interactor.onQueryChanged("night")
        // Earlier Search states may hold only some suggestions, so this waits for one with both a
        // server and a top-match suggestion, failing after 10 seconds.
        val search = states.ofType(SearchWidget.State.Search::class.java)
            .filter { state -> state.suggestions.any { it.info is SearchSuggestionItem.Info.Server } && state.suggestions.any { it.info is SearchSuggestionItem.Info.TopMatch } }
            .timeout(10, TimeUnit.SECONDS).toBlocking().first()

        // The same title appears twice: the top match first, then the server suggestion.
        assertEquals(listOf("Night Train", "Night Train"), search.suggestions.map { it.title })
        assertEquals(ContentType.MOVIES, (search.suggestions[0].info as SearchSuggestionItem.Info.TopMatch).type)
        assertEquals(SearchSuggestionItem.Info.Server, search.suggestions[1].info)
        // Every suggestion carries the query that produced it.
        assertEquals(setOf("night"), search.suggestions.map { it.query }.toSet())
    }
}
