/*
 * Runs PlayerScreenActivity on channel ch1 under Robolectric against a local Server and checks the
 * related-channel row and the buffering label. setUp points ServerUrl at the server's port, signs
 * in, clears stream and PIN state, registers the ch1 and ch3 URLs with ShadowMediaPlayer, and
 * records each created player. Each test stores its controller in the field so tearDown can
 * destroy the activity. It then drives the screen with a key event, a click or the shadow player's
 * info callbacks, and waits with waitFor for the visible result.
 */
package com.talnemex.androidtv.activity

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.leanback.R
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.v3.entities.PinVerificationManager
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.items.OnAirChannelItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.Server

/**
 * The TV player shows the related channels from the backend with its controls, and picking one
 * plays it; a stall of the stream shows the low-connection label.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class PlayerScreenRelatedContentTest {
    private lateinit var server: Server
    /**
     * Set by each test so that tearDown can pause, stop and destroy the activity before the server
     * stops.
     */
    private var controller: ActivityController<PlayerScreenActivity>? = null
    /**
     * Players in creation order, filled by the create listener; played() reads the newest one with
     * a data source.
     */
    private val players = ArrayList<ShadowMediaPlayer>()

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
        PinVerificationManager.reset()
        EulaAcceptedPreference.set(true)
        // Only ch1 and ch3 are registered, the starting channel and the one picked; ch2 is listed
        // in the row but never played.
        listOf("ch1", "ch3").forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(channelUrl(it)), ShadowMediaPlayer.MediaInfo(0, 0))
        }
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players.add(shadow) }
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        server.stop()
        StreamLoader.clearCache()
        ShadowMediaPlayer.resetStaticState()
    }

    private fun channelUrl(id: String) = "http://127.0.0.1:${server.port()}/media/channel/$id.m3u8"

    private fun played(): DataSource? = players.mapNotNull { it.dataSource }.lastOrNull()

    /**
     * Idles the main looper, then checks, every 20 ms for up to 10 seconds; at the deadline it
     * returns quietly and leaves the failure to the next assertion.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun relatedChannelPickedFromTheRowIsPlayed() {
        val intent = Intent(TvApplication.instance, PlayerScreenActivity::class.java)
            .putExtra("id", "ch1")
            .putExtra("type", "channel")
        val controller = Robolectric.buildActivity(PlayerScreenActivity::class.java, intent).setup()
        this.controller = controller
        val activity = controller.get()
        // The row is only opened once ch1's stream is set.
        waitFor { played() == DataSource.toDataSource(channelUrl("ch1")) }
        assertEquals(DataSource.toDataSource(channelUrl("ch1")), played())

        // The controls show the related row with the channels the backend lists.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        val list = activity.findViewById<RecyclerView>(R.id.relatedContentList)
        // Waits until the row is visible and holds exactly three items.
        waitFor { list.visibility == View.VISIBLE && (list.adapter?.itemCount ?: 0) == 3 }
        // The list is measured and laid out by hand, 1920 wide and at most 400 high, so its view
        // holders are bound; positions without a holder are dropped by mapNotNull.
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1920, list.measuredHeight)
        val holders = (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it) }
        // Each holder's item is cast to OnAirChannelItem, and the cast throws if the row holds any
        // other item type.
        val ids = holders.map { (it as com.talnemex.difflist.TypedViewHolder<*>).item as OnAirChannelItem }.map { it.id }
        assertEquals(listOf("ch1", "ch2", "ch3"), ids)

        // Clicking the ch3 card must switch the newest player's source to ch3's URL.
        holders[ids.indexOf("ch3")].itemView.performClick()
        waitFor { played() == DataSource.toDataSource(channelUrl("ch3")) }

        assertEquals(DataSource.toDataSource(channelUrl("ch3")), played())
    }

    @Test
    fun stallOfTheStreamShowsTheLowConnectionLabelUntilItGoesOn() {
        val intent = Intent(TvApplication.instance, PlayerScreenActivity::class.java)
            .putExtra("id", "ch1")
            .putExtra("type", "channel")
        val controller = Robolectric.buildActivity(PlayerScreenActivity::class.java, intent).setup()
        this.controller = controller
        val label = controller.get().findViewById<TextView>(R.id.bufferingLabel)
        // The info callbacks are only fired once the newest player has STARTED.
        waitFor { played() != null && players.last().state == ShadowMediaPlayer.State.STARTED }

        // The shadow player reports MEDIA_INFO_BUFFERING_START, as a stalled stream would, which
        // must show the label.
        players.last().invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
        waitFor { label.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, label.visibility)
        // The label's text is two lines split by a newline, compared exactly.
        assertEquals("Low connection\nSwitch the quality to Auto", label.text.toString())

        // MEDIA_INFO_BUFFERING_END must hide the label as GONE, not INVISIBLE.
        players.last().invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0)
        waitFor { label.visibility == View.GONE }
        assertEquals(View.GONE, label.visibility)
    }
}
