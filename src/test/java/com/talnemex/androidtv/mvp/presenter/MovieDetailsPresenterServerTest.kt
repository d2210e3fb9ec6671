/*
 * Drives the movie details presenter against a local server with the seeded user signed in,
 * recording what it renders and what it asks to open. setUp points the API at the server, then
 * authorizes the user and passes the token to the authenticator, so the presenter's requests are
 * made as that user. The test waits on the main looper until a render reports the movie ready to
 * watch. It then checks the last state's movie and calls play, which must ask the view to open
 * exactly that movie.
 */
package com.talnemex.androidtv.mvp.presenter

import android.os.Looper
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.v3.contract.MovieDetailsState
import com.talnemex.v3.contract.MovieDetailsViewContract
import com.talnemex.v3.contract.PinCodeValidatorContract
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.WatchAvailabilityState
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

/** The movie details presenter loads a movie from the stand-in server, finds it watchable and plays it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class MovieDetailsPresenterServerTest {
    private lateinit var server: Server

    private class RecordingView : MovieDetailsViewContract {
        val states = mutableListOf<MovieDetailsState>()
        val opened = mutableListOf<ContentIdentity>()
        /**
         * Null, so the presenter is given no PIN validator.
         */
        override val pinCodeValidator: PinCodeValidatorContract? = null
        override fun render(state: MovieDetailsState) { states += state }
        override fun openContent(content: ContentIdentity) { opened += content }
    }

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        ApiAuth.initRestProvider()
        // Signing in is a blocking request to the server, so it has to come after start and after
        // the REST provider is set up.
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Polls for up to 10 s, running the main looper on each pass. On a timeout it returns without
     * failing and leaves that to the asserts that follow.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun loadsTheMovieAndPlaysIt() {
        val presenter = MovieDetailsPresenter("m1")
        val view = RecordingView()
        presenter.attachView(view)

        // Earlier states may still be loading, so the wait is for any state that is ready to
        // watch.
        waitFor { view.states.any { it.watchAvailability is WatchAvailabilityState.ReadyToWatch } }

        // The last state is checked, not the first ready one.
        val state = view.states.last()
        assertEquals("m1", state.movie.id)
        assertEquals("The Long Road", state.movie.info.name)
        assertTrue(state.watchAvailability is WatchAvailabilityState.ReadyToWatch)

        // The opened list is checked straight after play, with no wait, so the request to open
        // must reach the view during the call.
        presenter.play()
        assertEquals(listOf(ContentIdentity.movie("m1")), view.opened)
    }
}
