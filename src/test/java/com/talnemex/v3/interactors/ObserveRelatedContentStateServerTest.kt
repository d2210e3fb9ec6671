/*
 * Runs ObserveRelatedContentStateInteractor for an episode against a local Server, signed in, with
 * the series cache cleared first. stateFor sets the content and then subscribes for the first
 * state with items. It pumps the main looper until a state, an error or a 20 s deadline. The test
 * checks the episode list, the active episode and the one to autoplay next.
 */
package com.talnemex.v3.interactors

import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.cache.LastLoadedSeriesDetailsCache
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.v3.contract.RelatedContent
import com.talnemex.v3.items.PlayableContent
import android.os.Looper
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/** What the player shows beside what it plays, from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class ObserveRelatedContentStateServerTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
        // Cleared so that a series cached by an earlier test does not supply the episodes.
        LastLoadedSeriesDetailsCache.invalidate()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Each call uses a new interactor, so the two calls in the test share no state beyond caches.
     */
    private fun stateFor(content: PlayableContent): RelatedContent.State {
        val interactor = ObserveRelatedContentStateInteractor()
        // The content is set before interact is called.
        interactor.onContentChanged(content)
        val found = AtomicReference<RelatedContent.State>()
        val error = AtomicReference<Throwable>()
        val subscription = interactor.interact(NoParams())
            .filter { it.items.isNotEmpty() }
            .first()
            .subscribe({ found.set(it) }, { error.set(it) })
        // Some of the loading passes through the main thread, which this test runs on.
        val deadline = System.currentTimeMillis() + 20000
        // Every 20 ms the main looper runs its queued work. The loop ends on the first state, the
        // first error or the deadline.
        while (found.get() == null && error.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Unsubscribed in every case, including a timeout, so the stream stops after the method
        // returns.
        subscription.unsubscribe()
        // An error from the stream is rethrown on the test thread, so the test fails with the real
        // cause.
        error.get()?.let { throw it }
        return found.get() ?: throw AssertionError("No related content in 20 s")
    }

    /**
     * Episodes of series "s1", with no title.
     */
    private fun episode(id: String) = PlayableContent(id, PlayableContent.Type.EPISODE, title = null, parentId = "s1")

    @Test
    fun episodesOfTheSeriesWithTheNextOneToAutoPlay() {
        val second = stateFor(episode("e2"))
        // All three episodes are listed in order, whichever one plays.
        assertEquals(listOf("e1", "e2", "e3"), second.items.map { it.id })
        assertEquals("e2", second.activeItemId)
        // The episode after the active "e2" is "e3", which is chosen to autoplay.
        assertEquals("e3", second.autoPlayItemId)

        // The last episode has nothing after it.
        assertNull(stateFor(episode("e3")).autoPlayItemId)
    }
}
