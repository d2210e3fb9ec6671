/*
 * Drives PlayerScreenPresenter against a local Server and watches Robolectric's shadow
 * MediaPlayers to see which URL reaches playback. setUp signs a user in, clears the StreamLoader
 * cache and PIN verification state, and marks the EULA accepted. It also registers media info for
 * the two expected stream URLs, since without it the shadow player does not know how to handle a
 * data source. Each test collects every shadow player created and attaches a view, then polls with
 * waitFor until playback starts or a PIN prompt appears. tearDown stops the server and clears the
 * cache and the shadow player's static state again.
 */
package com.talnemex.androidtv.mvp.presenter.player

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import com.talnemex.androidtv.mvp.contracts.PlayerContentSource
import com.talnemex.androidtv.mvp.contracts.PlayerScreenView
import com.talnemex.androidtv.volume.DefaultVolumeController
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiUser
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.mvp.PresenterAware
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.v3.contract.PinCodePresenter
import com.talnemex.v3.contract.PinCodeValidatorContract
import com.talnemex.v3.entities.PinVerificationManager
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.items.ContentIdentity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.Server

/** The player screen loads the content's stream from the backend and plays its URL; adult content waits for the PIN. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class PlayerScreenPresenterStreamTest {
    private lateinit var server: Server
    /**
     * Data source of the last created player that has one; waitFor refreshes it, and it stays null
     * while no player has been given a source.
     */
    private var played: DataSource? = null

    @Before
    fun setUp() {
        // m1 is marked for adults in this test's copy of the seed.
        val seed = Server.loadSeed(null)
        // Finds m1 by id in the seed's movies array; first throws if no such entry exists.
        seed.getAsJsonArray("movies").first { it.asJsonObject["id"].asString == "m1" }.asJsonObject.addProperty("age_limit", 18)
        server = Server(seed, 60000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
        ApiAuth.initRestProvider()
        // Blocks on the sign-in call and installs the token before any presenter is created.
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
        StreamLoader.clearCache()
        PinVerificationManager.reset()
        EulaAcceptedPreference.set(true)
        // MediaInfo(0, 0) gives each URL zero duration and zero preparation delay, so preparing
        // completes without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(channelUrl()), ShadowMediaPlayer.MediaInfo(0, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movieUrl()), ShadowMediaPlayer.MediaInfo(0, 0))
    }

    @After
    fun tearDown() {
        server.stop()
        StreamLoader.clearCache()
        ShadowMediaPlayer.resetStaticState()
    }

    private fun channelUrl() = "http://127.0.0.1:${server.port()}/media/channel/ch1.m3u8"

    private fun movieUrl() = "http://127.0.0.1:${server.port()}/media/movie/m1.m3u8"

    /**
     * Idles the main looper, records the last data source set on any collected player, and stops
     * as soon as done() holds. After 10 s it simply returns, leaving the assertions to report what
     * was reached.
     */
    private fun waitFor(players: List<ShadowMediaPlayer>, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            played = players.mapNotNull { it.dataSource }.lastOrNull()
            if (done()) break
            Thread.sleep(20)
        }
    }

    @Test
    fun channelStreamFromTheServerIsPlayed() {
        val players = ArrayList<ShadowMediaPlayer>()
        // The create listener collects the shadow of every MediaPlayer built while the test runs,
        // in creation order.
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players.add(shadow) }
        val presenter = PlayerScreenPresenter(
            PlayerContentSource.Content(ContentIdentity.channel("ch1")),
            DefaultVolumeController(),
            Intent(),
            {}
        )
        // View with no PIN validator; a channel is expected to play without any PIN prompt.
        val view = object : PlayerScreenView {
            override val pinCodeValidatorView: PinCodeValidatorContract? = null
            override fun showState(state: PlayerScreenStateUi) {}
            override fun close() {}
        }
        presenter.attachView(view)

        waitFor(players) { played != null }
        // Tears the presenter down before asserting, so a failed assertion still leaves nothing
        // running.
        presenter.detach()
        presenter.destroy()

        // Expected URL is the server's channel path for ch1 on the port this test was given.
        assertEquals(DataSource.toDataSource(channelUrl()), played)
    }

    /** A movie for adults waits for the PIN; the right PIN plays it. */
    @Test
    fun adultMoviePlaysOnlyAfterThePin() {
        // Creates PIN 1234 on the server for the signed-in user before the presenter can ask for
        // it.
        ApiUser().createPinCode("1234").toBlocking().first()
        val players = ArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players.add(shadow) }
        val presenter = PlayerScreenPresenter(
            PlayerContentSource.Content(ContentIdentity.movie("m1")),
            DefaultVolumeController(),
            Intent(),
            {}
        )
        var asked = 0
        // Besides counting prompts, this view receives the PinCodePresenter through
        // PresenterAware; the later PIN entry relies on it being set once the prompt has been
        // shown.
        val pinView = object : PinCodeValidatorContract, PresenterAware<PinCodePresenter> {
            override var presenter: PinCodePresenter? = null
            override fun showPinCodeInput() { asked++ }
            override fun dismissPinCodeInput() {}
            override fun showWrongPinCode() {}
            override fun clearPinCode() {}
            override fun showError(error: String) {}
            override fun showVerificationError() {}
            override fun showFingerprintLogo() {}
            override fun hideFingerprintLogo() {}
        }
        presenter.attachView(object : PlayerScreenView {
            override val pinCodeValidatorView: PinCodeValidatorContract = pinView
            override fun showState(state: PlayerScreenStateUi) {}
            override fun close() {}
        })

        // Exactly one prompt and still no data source show that playback is held back until the
        // PIN is entered.
        waitFor(players) { asked > 0 }
        assertEquals(1, asked)
        assertNull(played)

        // Enters the PIN created above; after verification, the movie's stream is expected to
        // reach a player.
        pinView.presenter!!.onPinEntered("1234")
        waitFor(players) { played != null }
        presenter.detach()
        presenter.destroy()

        assertEquals(DataSource.toDataSource(movieUrl()), played)
    }
}
