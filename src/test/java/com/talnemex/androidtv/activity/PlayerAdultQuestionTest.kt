/*
 * Runs PlayerScreenActivity for an adult movie under Robolectric against a local Server whose seed
 * is edited before the server is built. setUp gives movie m1 an age limit of 18, signs in, clears
 * stream and PIN state, and registers the movie URL with ShadowMediaPlayer while recording each
 * created player. The single test opens the player twice, once per answer button, and uses waitFor
 * and played() to see whether the movie's stream was set.
 */
package com.talnemex.androidtv.activity

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.leanback.R
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.v3.entities.PinVerificationManager
import com.talnemex.v3.entities.stream.StreamLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.Server

/**
 * Without a PIN, the player asks whether the viewer is of age before an adult movie (its
 * blocking dialog): "No" leaves the player, "Yes" plays the movie.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class PlayerAdultQuestionTest {
    private lateinit var server: Server
    /**
     * Every player created during the test, filled by the create listener; it is not cleared
     * between the two passes.
     */
    private val players = ArrayList<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        val seed = Server.loadSeed(null)
        // The seed is changed before the Server is built from it, so m1 is served with age_limit
        // 18 in this class only; first throws if m1 is missing.
        seed.getAsJsonArray("movies").first { it.asJsonObject["id"].asString == "m1" }.asJsonObject.addProperty("age_limit", 18)
        server = Server(seed, 60000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value())
        StreamLoader.clearCache()
        PinVerificationManager.reset()
        EulaAcceptedPreference.set(true)
        // Only the movie URL is registered; MediaInfo(0, 0) means no duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movieUrl()), ShadowMediaPlayer.MediaInfo(0, 0))
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players.add(shadow) }
    }

    @After
    fun tearDown() {
        // Each pass destroys its own controller, so tearDown only stops the server and resets
        // static state.
        server.stop()
        StreamLoader.clearCache()
        ShadowMediaPlayer.resetStaticState()
    }

    private fun movieUrl() = "http://127.0.0.1:${server.port()}/media/movie/m1.m3u8"

    private fun played(): DataSource? = players.mapNotNull { it.dataSource }.lastOrNull()

    /**
     * Checks done() before idling, so a condition that is already true returns at once; after 10
     * seconds it gives up without failing.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Opens the player with a ContentIdentity item extra rather than id and type extras; each call
     * builds a fresh activity.
     */
    private fun openMovie() = Robolectric.buildActivity(
        PlayerScreenActivity::class.java,
        Intent(TvApplication.instance, PlayerScreenActivity::class.java).putExtra("item", com.talnemex.v3.items.ContentIdentity.movie("m1"))
    ).setup()

    @Test
    fun adultMovieAsksTheAgeNoLeavesYesPlaysIt() {
        // Drops the cached profile and waits for a fresh one before the player opens.
        ProfileCache.invalidate()
        ProfileCache.getCurrentProfile().toBlocking().value()
        // The negative answer runs first; it leaves played() null, which keeps the first pass's
        // null check valid for the second pass too.
        for (answer in listOf(R.id.playerNegativeButton, R.id.playerPositiveButton)) {
            val controller = openMovie()
            val activity = controller.get()
            val message = activity.findViewById<TextView>(R.id.playerMessage)
            // Built from the string resource with 18, the same limit set in setUp, so the shown
            // text must match exactly.
            val question = activity.getString(R.string.adult_limitation_video_question, 18)
            waitFor { message.text?.toString() == question }
            assertEquals(question, message.text?.toString())
            assertNull("nothing plays before the answer", played())
            activity.findViewById<Button>(answer).performClick()
            // No must finish the activity without any stream being set.
            if (answer == R.id.playerNegativeButton) {
                waitFor { activity.isFinishing }
                assertTrue("no leaves the player", activity.isFinishing)
                assertNull(played())
            } else {
                // Yes must set the movie URL and hide the message as GONE.
                waitFor { played() != null }
                assertEquals(DataSource.toDataSource(movieUrl()), played())
                assertEquals(View.GONE, message.visibility)
            }
            // Closes this pass's activity before the next pass opens another.
            controller.pause().stop().destroy()
        }
    }
}
