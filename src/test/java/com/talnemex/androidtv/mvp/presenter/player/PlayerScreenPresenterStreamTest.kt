package com.talnemex.androidtv.mvp.presenter.player

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import com.talnemex.androidtv.mvp.contracts.PlayerContentSource
import com.talnemex.androidtv.mvp.contracts.PlayerScreenView
import com.talnemex.androidtv.volume.DefaultVolumeController
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.v3.contract.PinCodeValidatorContract
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.items.ContentIdentity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.Server

/** The player screen opened on a free channel loads the channel's stream from the backend and plays its URL. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class PlayerScreenPresenterStreamTest {
    private lateinit var server: Server
    private var played: DataSource? = null

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
        StreamLoader.clearCache()
        EulaAcceptedPreference.set(true)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(channelUrl()), ShadowMediaPlayer.MediaInfo(0, 0))
    }

    @After
    fun tearDown() {
        server.stop()
        StreamLoader.clearCache()
        ShadowMediaPlayer.resetStaticState()
    }

    private fun channelUrl() = "http://127.0.0.1:${server.port()}/media/channel/ch1.m3u8"

    @Test
    fun channelStreamFromTheServerIsPlayed() {
        val players = ArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players.add(shadow) }
        val presenter = PlayerScreenPresenter(
            PlayerContentSource.Content(ContentIdentity.channel("ch1")),
            DefaultVolumeController(),
            Intent(),
            {}
        )
        val view = object : PlayerScreenView {
            override val pinCodeValidatorView: PinCodeValidatorContract? = null
            override fun showState(state: PlayerScreenStateUi) {}
            override fun close() {}
        }
        presenter.attachView(view)

        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            played = players.mapNotNull { it.dataSource }.lastOrNull()
            if (played != null) break
            Thread.sleep(20)
        }
        presenter.detach()
        presenter.destroy()

        assertEquals(DataSource.toDataSource(channelUrl()), played)
    }
}
