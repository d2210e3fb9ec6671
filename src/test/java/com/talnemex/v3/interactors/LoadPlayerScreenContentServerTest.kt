/*
 * Runs LoadPlayerScreenContentInteractor against a local Server and collects every emitted content
 * into a list. setUp starts the server on a free port, writes its URL, initialises the REST
 * provider, and signs in a seeded user whose token goes to the authenticator. It then clears the
 * series cache. The tests check the Loading step and the final episode, and that a cached series
 * answers for another episode after the server is stopped.
 */
package com.talnemex.v3.interactors

import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiUser
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.cache.LastLoadedSeriesDetailsCache
import com.talnemex.v3.contracts.PlayerScreen
import com.talnemex.v3.items.ContentIdentity
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Server

/** The player screen's content for a series or an episode, loaded from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class LoadPlayerScreenContentServerTest {
    private lateinit var server: Server
    /**
     * Set by a test that stops the server itself, so that tearDown does not stop it a second time.
     */
    private var serverStopped = false

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        // Port 0 lets the server pick a free port; port() reads it back for the URL.
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
        // Cleared so that a series loaded by an earlier test cannot answer from the cache.
        LastLoadedSeriesDetailsCache.invalidate()
    }

    @After
    fun tearDown() {
        if (!serverStopped) server.stop()
    }

    /**
     * toList gathers every emission until the stream completes. The 20 s timeout turns a stalled
     * load into a failure instead of a hang.
     */
    private fun load(identity: ContentIdentity): List<PlayerScreen.Content<*>> =
        LoadPlayerScreenContentInteractor().interact(identity).timeout(20, TimeUnit.SECONDS).toList().toBlocking().single()

    /**
     * The cast throws if the content is not a series; the result is the id of the episode the
     * series opens on.
     */
    private fun activeEpisode(content: PlayerScreen.Content<*>) =
        (content as PlayerScreen.Content.Series).item.playableInfo?.content?.id

    @Test
    fun seriesOpensOnTheEpisodeAfterTheWatchedOne() {
        // Progress 600 of 1200 is saved for "e1" before the load, so the series is expected to
        // open on "e2".
        ApiUser().saveWatchProgress("episodes", "e1", 600, 1200).toBlocking().value()

        val contents = load(ContentIdentity("s1", ContentIdentity.Type.SERIES))

        // The first emission must be the Loading step, and the last holds the loaded series.
        assertTrue(contents.first() is PlayerScreen.Content.Loading)
        assertEquals("e2", activeEpisode(contents.last()))
    }

    @Test
    fun anotherEpisodeOfTheLoadedSeriesComesFromTheCache() {
        val first = load(ContentIdentity.episode("e3"))
        assertTrue(first.first() is PlayerScreen.Content.Loading)
        assertEquals("e3", activeEpisode(first.last()))

        // From here on no request can succeed, so "e1" must come from what loading "e3" cached.
        server.stop()
        serverStopped = true

        // Served without the server and without a loading step.
        val second = load(ContentIdentity.episode("e1"))
        // One element only: no Loading is emitted before the cached content.
        assertEquals(1, second.size)
        assertEquals("e1", activeEpisode(second.single()))
    }
}
