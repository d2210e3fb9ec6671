package com.talnemex.viewmodel.player

import android.media.MediaPlayer
import android.view.SurfaceView
import android.view.ViewGroup
import castdevice.CastDeviceStandIn
import com.google.android.gms.cast.MediaStatus
import com.talnemex.PhoneTestSupport
import com.talnemex.PhoneTestSupport.Pace
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.activity.PageContainerActivity
import com.talnemex.smartphone.R
import com.talnemex.utils.MediaInfoUtils
import com.talnemex.v3.contracts.Player
import com.talnemex.v3.items.PlaybackPosition
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.view.PlayerView
import com.talnemex.widgets.MinimizableLayout
import com.talnemex.widgets.PlayerHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.Server

/**
 * Casting from the phone player: the content playing in the player's PlayerController (as the player screen hosts
 * it) goes to the Cast device stand-in when a session on it starts, play and pause reach the device, and play goes
 * on locally when the session ends; the cast player's error paths.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneCastTest {
    private lateinit var server: Server
    private lateinit var view: PlayerView
    private lateinit var controller: PlayerController
    private val players = ArrayList<ShadowMediaPlayer>()
    private val device get() = CastDeviceStandIn.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        server = startServer(reconnect = false)
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players.add(shadow) }
        // The player as the phone's player screen hosts it: its view (PlayerView) in a page container activity.
        val activity = Robolectric.buildActivity(PageContainerActivity::class.java).setup().get()
        val container = MinimizableLayout(activity)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(container)
        view = PlayerView(activity, container, RouterImpl(activity))
        view.presenter = object : Player.Presenter {
            override fun onActive() {}
            override fun onIdle() {}
            override fun onPlaybackPositionChanged(position: PlaybackPosition) {}
        }
        controller = view.getController()
        idle()
        val surface = activity.findViewById<PlayerHolder>(R.id.playerHolder).getChildAt(0) as SurfaceView
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
    }

    @After
    fun tearDown() {
        device.endSession()
        view.presenter = null
        controller.localPlayer.release()
        stop(server)
        ShadowMediaPlayer.resetStaticState()
    }

    private fun url(path: String): String {
        val url = "http://127.0.0.1:" + server.port() + "/media/" + path + ".m3u8"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(600_000, 0))
        return url
    }

    private fun playingLocally(path: String) = controller.activePlayer === controller.localPlayer &&
        controller.state.isPlaying && players.last().let {
            it.dataSource == DataSource.toDataSource(url(path)) && it.state == ShadowMediaPlayer.State.STARTED
        }

    /** Up to 10 s. */
    private fun waitFor(what: () -> Boolean) {
        PhoneTestSupport.waitFor(Pace(500, 20), {
            "timed out: device ${device.loads} ${device.playerState} ${device.mediaInfo?.contentId}, " +
                "${controller.activePlayer.javaClass.simpleName} idle ${controller.state.isIdle} preparing " +
                "${controller.state.isPreparing} stream ${controller.content.hasStream()} ${controller.overlay.message}"
        }, what)
    }

    private fun play(id: String, type: PlayableContent.Type, title: String) {
        url(type.identityType.key + "/" + id)
        view.setState(Player.State(PlayableContent(id, type, title), null, null))
        view.play()
    }

    @Test
    fun castSessionPlaysTheSameContentOnTheDeviceAndTheLocalPlayerAgainWhenItEnds() {
        play("m1", PlayableContent.Type.MOVIE, "The Long Road")
        waitFor { playingLocally("movie/m1") }

        device.startSession()
        waitFor { device.playerState == MediaStatus.PLAYER_STATE_PLAYING && controller.state.isPlaying }
        assertSame(controller.chromecastPlayer, controller.activePlayer)
        val media = device.mediaInfo!!
        assertEquals(url("movie/m1"), media.contentId)
        assertEquals("application/x-mpegURL", media.contentType)
        assertEquals("m1", MediaInfoUtils.extractDataId(media))
        assertEquals("movie", MediaInfoUtils.extractDataType(media))
        assertTrue(device.receivedBytes > 0)

        controller.pause()
        waitFor { device.playerState == MediaStatus.PLAYER_STATE_PAUSED && controller.state.isPaused }
        controller.play()
        waitFor { device.playerState == MediaStatus.PLAYER_STATE_PLAYING && controller.state.isPlaying }
        assertEquals(1, device.loads)

        device.endSession()
        waitFor { playingLocally("movie/m1") }
        assertFalse(controller.chromecastPlayer.isConnected)
    }

    @Test
    fun castErrorPathsAndASeekWhilePaused() {
        device.startSession()
        idle()

        // Content whose stream the server refuses (not free, signed out) while casting: nothing reaches the device.
        play("m2", PlayableContent.Type.MOVIE, "Night Train")
        waitFor { controller.overlay.message == "Failed to play media" }
        assertEquals(0, device.loads)
        assertTrue(controller.state.isIdle)

        // Content chosen while casting gets its stream for the device; a seek while paused is kept and shown as the
        // position, and the device goes there as play resumes, without loading the item again.
        play("ch3", PlayableContent.Type.CHANNEL, "Kids")
        waitFor { device.playerState == MediaStatus.PLAYER_STATE_PLAYING && controller.state.isPlaying }
        assertEquals(url("channel/ch3"), device.mediaInfo!!.contentId)
        controller.pause()
        waitFor { device.playerState == MediaStatus.PLAYER_STATE_PAUSED && controller.state.isPaused }
        assertFalse(controller.activePlayer.seekTo(30_000))
        assertEquals(30_000, controller.activePlayer.currentPosition)
        controller.play()
        waitFor { device.playerState == MediaStatus.PLAYER_STATE_PLAYING && controller.state.isPlaying }
        assertTrue(controller.activePlayer.currentPosition >= 30_000)
        assertEquals(1, device.loads)

        // The device can't fetch the stream (its host is gone) as a session starts: the cast player goes idle.
        device.endSession()
        idle()
        server.stop()
        device.startSession()
        waitFor { device.loads == 2 && device.mediaInfo == null && controller.state.isIdle }
        assertSame(controller.chromecastPlayer, controller.activePlayer)
    }
}
