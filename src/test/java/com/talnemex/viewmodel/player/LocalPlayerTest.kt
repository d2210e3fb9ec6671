/*
 * Tests the phone's local player end to end. Each test hosts PlayerView in a page container
 * activity through playChannel, fires the surface callbacks by hand and calls play. The
 * ShadowMediaPlayer create listener collects every player into players, and the presenter
 * callbacks append to states. waitFor with pace polls until the controller and the newest shadow
 * agree. tearDown stops the server, clears the stream cache and resets the shadow's static state,
 * so no registration leaks into the next test.
 */
package com.talnemex.viewmodel.player

import android.media.MediaPlayer
import android.view.SurfaceView
import android.view.ViewGroup
import com.talnemex.PhoneTestSupport.Pace
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.activity.PageContainerActivity
import com.talnemex.smartphone.R
import com.talnemex.v3.contracts.Player
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.PlaybackPosition
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.view.PlayerView
import com.talnemex.widgets.MinimizableLayout
import com.talnemex.widgets.PlayerHolder
import org.junit.After
import org.junit.Assert.assertEquals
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
 * The phone's local player, hosted as the phone's player screen hosts it (PlayerView in a page container activity):
 * a channel plays the stream the backend gives for it; a playback error it can't recover from releases the player with
 * the error; a stream the backend refuses (content not bought) shows the error and nothing plays.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class LocalPlayerTest {
    private lateinit var server: Server
    /**
     * Every MediaPlayer created in a test, in creation order; last() is the newest.
     */
    private val players = ArrayList<ShadowMediaPlayer>()
    /**
     * Presenter callbacks in the order they came, each "active" or "idle".
     */
    private val states = ArrayList<String>()

    @Before
    fun setUp() {
        server = startServer(reconnect = false)
        // Drops streams cached by an earlier test, so this test asks this server.
        StreamLoader.clearCache()
        // Only ch3's URL gets media info: 3 600 000 ms long (one hour) with a preparation delay of
        // 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("ch3")), ShadowMediaPlayer.MediaInfo(3_600_000, 0))
        // Registered before any player exists, so players sees each one.
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players.add(shadow) }
    }

    @After
    fun tearDown() {
        stop(server)
        StreamLoader.clearCache()
        ShadowMediaPlayer.resetStaticState()
    }

    /**
     * Must equal the URL the server hands out for the channel, or the data source assert fails.
     */
    private fun url(id: String) = "http://127.0.0.1:${server.port()}/media/channel/$id.m3u8"

    /** Up to 10 s, the looper's clock 20 ms on a try. */
    private val pace = Pace(500, 20, 20)

    /** The player view in a page container, its presenter attached, the channel set and its surface shown. */
    private fun playChannel(id: String, name: String): PlayerView {
        val activity = Robolectric.buildActivity(PageContainerActivity::class.java).setup().get()
        val container = MinimizableLayout(activity)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(container)
        val view = PlayerView(activity, container, RouterImpl(activity))
        // Records active and idle callbacks into states and ignores positions.
        view.presenter = object : Player.Presenter {
            override fun onActive() {
                states += "active"
            }

            override fun onIdle() {
                states += "idle"
            }

            override fun onPlaybackPositionChanged(position: PlaybackPosition) {}
        }
        // Sets the channel as content, with the state's other two fields null.
        view.setState(Player.State(PlayableContent(id, PlayableContent.Type.CHANNEL, name), null, null))
        // Lets queued looper work run so the player holder has its surface child before the
        // lookup.
        idle(20)
        // Expects the holder's first child to be a SurfaceView; the cast throws otherwise.
        val surface = (activity.findViewById<PlayerHolder>(R.id.playerHolder).getChildAt(0) as SurfaceView)
        // Robolectric's fake holder never creates a surface by itself, so each registered callback
        // is told here, before play.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        view.play()
        return view
    }

    @Test
    fun channelPlaysTheBackendsStream() {
        val view = playChannel("ch3", "Kids")
        // Waits for both the controller state and the newest shadow, since either can reach
        // playing first.
        waitFor(pace) { view.getController().state.isPlaying && players.lastOrNull()?.state == ShadowMediaPlayer.State.STARTED }

        assertTrue(view.getController().state.isPlaying)
        assertEquals(DataSource.toDataSource(url("ch3")), players.last().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        assertEquals("active", states.last())
    }

    @Test
    fun playbackErrorThePlayerCantRecoverFromReleasesItWithTheError() {
        val view = playChannel("ch3", "Kids")
        waitFor(pace) { view.getController().state.isPlaying }
        // Read before the error fires, as the text the overlay is expected to show.
        val error = view.getController().localPlayer.context.viewContext.getString(R.string.spbtvmp_drm_offline_error)

        // The test expects the player to treat this error, with extra 0, as one it can't recover
        // from.
        players.last().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        waitFor(pace) { view.getController().state.isIdle }

        assertTrue(view.getController().state.isIdle)
        assertEquals(error, view.getController().overlay.message)
        // END is the shadow's state after the MediaPlayer is released.
        assertEquals(ShadowMediaPlayer.State.END, players.last().state)
    }

    @Test
    fun streamTheBackendRefusesShowsTheErrorAndNothingPlays() {
        val view = playChannel("ch2", "Sport")
        val error = view.getController().localPlayer.context.viewContext.getString(R.string.failed_to_play_media)
        waitFor(pace) { view.getController().overlay.message == error }

        assertEquals(error, view.getController().overlay.message)
        // Either state passes, as the message can appear while the controller is still preparing.
        assertTrue(view.getController().state.isIdle || view.getController().state.isPreparing)
        // No MediaPlayer was created at all, so the refusal came before any playback started.
        assertTrue(players.isEmpty())
    }
}
