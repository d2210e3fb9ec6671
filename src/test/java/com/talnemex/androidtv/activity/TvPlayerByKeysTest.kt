package com.talnemex.androidtv.activity

import android.app.Activity
import android.graphics.Rect
import android.media.MediaFormat
import android.media.MediaPlayer
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.talnemex.PhoneTestSupport.Pace
import com.talnemex.PhoneTestSupport.app
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.newServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.texts
import com.talnemex.PhoneTestSupport.useServer
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.TvTestSupport.assertFocusDrawnApart
import com.talnemex.TvTestSupport.drawnColour
import com.talnemex.TvTestSupport.key
import com.talnemex.TvTestSupport.keyTo
import com.talnemex.TvTestSupport.opened
import com.talnemex.TvTestSupport.press
import com.talnemex.TvTestSupport.pressText
import com.talnemex.TvTestSupport.waitForValue
import com.talnemex.activity.LauncherActivity
import com.talnemex.cache.ProfileCache
import com.talnemex.difflist.DiffAdapter
import com.talnemex.leanback.R
import com.talnemex.tv.player.AndroidMediaPlayer
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.items.ShortSegmentItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.Server

/** A movie watched by the remote from the launcher: its controls on MENU, then continue watching. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvPlayerByKeysTest {
    private lateinit var server: Server
    private val players = ArrayList<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        server = useServer(newServer(), signIn = true)
        ProfileCache.invalidate()
        EulaAcceptedPreference.set(true)
        StreamLoader.clearCache()
        // The stand-in's stream of The Long Road, 90 minutes long.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("http://127.0.0.1:${server.port()}/media/movie/m1.m3u8"), ShadowMediaPlayer.MediaInfo(5_400_000, 0).apply {
                // The app's platform player (AndroidMediaPlayer) seeks once the platform reported a video size, which
                // Robolectric's player never does: the stream reports one as it starts, as a device's player does.
                scheduleEventAtOffset(1) { mp, _ -> (mp as AndroidMediaPlayer).onVideoSizeChanged(mp, 1920, 1080) }
            }
        )
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        // A remote, not a touch screen.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    @After
    fun tearDown() {
        stop(server)
        ShadowMediaPlayer.resetStaticState()
    }

    /**
     * From the TV start, the main screen's The Long Road, its details' Play and its player once the movie plays: the
     * details and the player. [leaving] gets the main screen as the details open over it.
     */
    private fun playTheLongRoad(leaving: (ActivityController<MainScreenActivity>) -> Unit = {}): Pair<Activity, Activity> {
        idle()
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val mainScreen = Robolectric.buildActivity(MainScreenActivity::class.java, waitForValue("main screen") { shadowOf(app).nextStartedActivity }).setup()
        pressText(mainScreen.get(), "The Long Road")
        leaving(mainScreen)
        val details = opened(MovieDetailsActivity::class.java)
        val play = details.findViewById<Button>(R.id.watch)
        assertTrue("Play offered", waitFor { play.isShown && play.text.toString() == details.getString(R.string.play) })
        press(details, play)
        val player = opened(PlayerScreenActivity::class.java)
        waitFor(Pace(300), { "the movie does not play: ${texts(player.window.decorView)}" }) {
            players.any { it.state == ShadowMediaPlayer.State.STARTED }
        }
        return details to player
    }

    /** The remote's forward key steps the movie on from where it plays, its rewind key steps it back. */
    @Test
    fun theForwardAndRewindKeysStepTheMovieOnAndBack() {
        val (_, player) = playTheLongRoad()
        idle(10 * 60_000L)
        // The position shown, in seconds, once OK paused and played the movie: the player's position is read every
        // second by an rx interval, which runs behind under Robolectric's clock (it reschedules by the real one).
        fun shown(): Int {
            repeat(2) { key(player, KeyEvent.KEYCODE_DPAD_CENTER) }
            idle(100)
            return player.findViewById<TextView>(R.id.playerPosition).text.split(" / ")[0].split(":").fold(0) { s, part -> s * 60 + part.toInt() }
        }
        val before = shown()
        key(player, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
        val on = shown()
        assertTrue("$before, then $on", on - before in 2..4)
        key(player, KeyEvent.KEYCODE_MEDIA_REWIND)
        val back = shown()
        assertTrue("$on, then $back", on - back in 2..4)
    }

    /** The platform player as a device's reports a stream's tracks: its video, English and French audio, English subtitles. */
    @Implements(MediaPlayer::class)
    class ShadowMediaPlayerWithTracks : ShadowMediaPlayer() {
        var audio = 1

        private fun track(type: Int, language: String) = MediaPlayer.TrackInfo::class.java
            .getDeclaredConstructor(Int::class.java, MediaFormat::class.java).apply { isAccessible = true }
            .newInstance(type, MediaFormat().apply { setString(MediaFormat.KEY_LANGUAGE, language) })

        @Implementation
        protected fun getTrackInfo(): Array<MediaPlayer.TrackInfo> = arrayOf(
            track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und"), track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "en"),
            track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "fr"), track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, "en"))

        @Implementation
        protected fun getSelectedTrack(type: Int): Int = if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) audio else -1

        @Implementation
        protected fun selectTrack(index: Int) {
            audio = index
        }
    }

    /** The controls MENU shows reach Quality, Audio and Subtitles; each lists the stream's tracks, OK plays one. */
    @Test
    @Config(shadows = [ShadowMediaPlayerWithTracks::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theControlsListTheStreamsQualitiesAndLanguagesAndPlayTheOneChosen() {
        val (details, player) = playTheLongRoad()
        // The details' focused Play drawn unlike Trailer beside it.
        assertFocusDrawnApart(details, details.findViewById(R.id.trailer))
        val list = player.findViewById<RecyclerView>(R.id.trackSelectionList)
        fun open(button: String) {
            key(player, KeyEvent.KEYCODE_MENU)
            key(player, KeyEvent.KEYCODE_DPAD_DOWN)
            keyTo(player, KeyEvent.KEYCODE_DPAD_RIGHT, button)
            // The focused button drawn unlike the others beside it.
            val buttons = player.findViewById<ViewGroup>(R.id.playerSettings).let { row -> (0 until row.childCount).map { row.getChildAt(it) } }
            assertFocusDrawnApart(player, *buttons.filter { it.isShown && !it.isFocused }.toTypedArray())
            key(player, KeyEvent.KEYCODE_DPAD_CENTER)
            assertTrue("$button's list has the focus", list.isShown && list.hasFocus())
        }
        for ((button, tracks) in listOf("Quality" to listOf("Auto"), "Audio" to listOf("English", "French"), "Subtitles" to listOf("English"))) {
            open(button)
            assertEquals(tracks, waitForTexts(list) { it == tracks })
            key(player, KeyEvent.KEYCODE_BACK)
            assertFalse("$button's list closed", list.isShown || player.isFinishing)
        }
        open("Audio")
        // French unfocused, then focused, and English, the track playing, each drawn in a colour of its own.
        fun row(track: String) = find(list) { it is TextView && it.text.toString() == track }!!.parent as View
        keyTo(player, KeyEvent.KEYCODE_DPAD_UP, "English")
        val plain = drawnColour(row("French"))
        keyTo(player, KeyEvent.KEYCODE_DPAD_DOWN, "French")
        assertEquals(3, setOf(plain, drawnColour(row("French")), drawnColour(row("English"))).size)
        key(player, KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(list.isShown)
        assertEquals(2, (players.last() as ShadowMediaPlayerWithTracks).audio)
    }

    @Test
    fun aMovieWatchedAfterItsAdShowsItsControlsOnMenuAndIsListedInContinueWatching() {
        // The main screen is kept to come back to. The ad's page never asks for its params here: after its timeout
        // (5 s) the movie plays.
        lateinit var mainScreen: ActivityController<MainScreenActivity>
        val (details, player) = playTheLongRoad { mainScreen = it.pause().stop() }
        val main = mainScreen.get()
        key(player, KeyEvent.KEYCODE_MENU)
        idle(100)
        for (id in listOf(R.id.playerTitle, R.id.playerPosition)) {
            assertTrue("control $id on the screen", player.findViewById<TextView>(id).getGlobalVisibleRect(Rect()))
        }
        assertEquals("The Long Road", player.findViewById<TextView>(R.id.playerTitle).text.toString())
        val position = player.findViewById<TextView>(R.id.playerPosition).text.toString()
        assertTrue(position, position.endsWith(" / 1:30:00"))

        // 20 minutes on, BACK leaves the player and the details.
        idle(20 * 60_000L)
        key(player, KeyEvent.KEYCODE_BACK)
        if (!player.isFinishing) key(player, KeyEvent.KEYCODE_BACK)
        assertTrue(player.isFinishing)
        key(details, KeyEvent.KEYCODE_BACK)
        mainScreen.restart().resume()

        fun DiffAdapter.row() = (0 until itemCount).indexOfFirst { (getItem(it) as? ShortSegmentItem)?.type == ShortSegmentItem.Type.CONTINUE_WATCHING }
        val blocks = waitForValue("continue watching row", Pace(100, 50, 50)) {
            find(main.findViewById(R.id.content)) { it is RecyclerView && (it.adapter as? DiffAdapter)?.row()?.let { row -> row >= 0 } == true } as RecyclerView?
        }
        val row = (blocks.adapter as DiffAdapter).row()
        blocks.scrollToPosition(row)
        val shown = waitForValue("the row's cards") { blocks.findViewHolderForAdapterPosition(row)?.itemView?.let { texts(it) }?.takeIf { "The Long Road" in it } }
        assertTrue(shown.toString(), "Continue watching" in shown)
    }
}
