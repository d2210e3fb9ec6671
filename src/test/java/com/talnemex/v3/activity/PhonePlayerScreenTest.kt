package com.talnemex.v3.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.activity.ExtraVideoActivity
import com.talnemex.activity.PageContainerActivity
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.Page
import com.talnemex.libcommonutils.managers.StorageMountManager
import com.talnemex.offline.DownloadInfo
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.items.PageItem
import com.talnemex.widgets.PlayerHolder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import server.Server

/**
 * P2: on the phone a channel card opens the player screen, which plays the channel's stream from the server
 * over its details; a movie card opens it with the movie's details, whose trailer plays and which download the movie.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhonePlayerScreenTest {
    private lateinit var server: Server
    private val players = ArrayList<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60_000).also { it.start(0) }
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        // The application's first requests went out before the server's port was set: the connection comes back.
        val app = RuntimeEnvironment.getApplication()
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network))
        shadowOf(Looper.getMainLooper()).idle()
        ApiAuth.initRestProvider()
        ApiClient.getTokenAuthenticator().handleAccessToken(ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value())
        StreamLoader.clearCache()
        EulaAcceptedPreference.set(true)
        listOf("channel/ch3", "trailer/tr1").forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(it)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        }
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players.add(shadow) }
    }

    @After
    fun tearDown() {
        server.stop()
        ApiClient.getTokenAuthenticator().cleanAccessToken()
        StreamLoader.clearCache()
        ShadowMediaPlayer.resetStaticState()
    }

    private fun url(typeAndId: String) = "http://127.0.0.1:${server.port()}/media/$typeAndId.m3u8"

    private fun playing(typeAndId: String) =
        players.any { it.dataSource == DataSource.toDataSource(url(typeAndId)) && it.state == ShadowMediaPlayer.State.STARTED }

    private fun waitFor(activity: Activity, done: (List<String>) -> Boolean): List<String> {
        val texts = mutableListOf<String>()
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            texts.clear()
            collect(activity.window.decorView, texts)
            if (done(texts)) break
            Thread.sleep(50)
        }
        return texts
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }

    /** Robolectric makes no surface: the player's surface view is told that its surface is there. */
    private fun showSurface(activity: Activity) {
        val surface = activity.findViewById<PlayerHolder>(R.id.playerHolder).getChildAt(0) as SurfaceView
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
    }

    /** Opens [page] in the page container and clicks its first card once [title] is listed: the page it opens. */
    private fun clickFirstCard(page: String, title: String): Intent {
        val intent = Intent(RuntimeEnvironment.getApplication(), PageContainerActivity::class.java).setAction(page)
            .putExtra("item", PageItem.BuiltIn(PageItem.PageInfo(page, page, null, page)))
        val container = Robolectric.buildActivity(PageContainerActivity::class.java, intent).setup().get()
        waitFor(container) { title in it }
        container.findViewById<View>(R.id.content).findViewById<RecyclerView>(R.id.grid).getChildAt(0).performClick()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun aChannelCardOpensThePlayerScreenThatPlaysTheChannel() {
        ChannelsFavoritesManager.addToFavorites("ch3").await()
        val page = clickFirstCard(Page.FAVORITE_CHANNELS, "Kids")
        assertEquals(PlayerScreenActivity::class.java.name, page.component!!.className)

        val screen = Robolectric.buildActivity(PlayerScreenActivity::class.java, page).setup().get()
        showSurface(screen)
        val texts = waitFor(screen) { playing("channel/ch3") && "Kids" in it }
        assertTrue(players.map { it.dataSource }.toString(), playing("channel/ch3"))
        assertTrue(texts.toString(), "Kids" in texts)
    }

    @Test
    fun aMovieCardOpensItsDetailsOnThePlayerScreenAndItsTrailerPlays() {
        val page = clickFirstCard(Page.MOVIES, "The Long Road")
        assertEquals(PlayerScreenActivity::class.java.name, page.component!!.className)

        val screen = Robolectric.buildActivity(PlayerScreenActivity::class.java, page).setup().get()
        val texts = waitFor(screen) { "The Long Road: trailer" in it }
        assertTrue(texts.toString(), texts.any { it.startsWith("Genre") })
        screen.findViewById<View>(R.id.trailerLayout).performClick()
        val trailer = shadowOf(screen).nextStartedActivity
        assertEquals(ExtraVideoActivity::class.java.name, trailer.component!!.className)

        val player = Robolectric.buildActivity(ExtraVideoActivity::class.java, trailer).setup().get()
        showSurface(player)
        waitFor(player) { playing("trailer/tr1") }
        assertTrue(players.map { it.dataSource }.toString(), playing("trailer/tr1"))
    }

    @Test
    fun aMovieIsDownloadedFromThePlayerScreenAndItsProgressLinePausesAndResumesIt() {
        DownloadQualityPreference.value = DownloadQuality.LOW
        val blocks = (1_000_000_000L / ShadowStatFs.BLOCK_SIZE).toInt()
        StorageMountManager.getInstance().storages.forEach { ShadowStatFs.registerStats(it, blocks * 2, blocks, blocks) }
        val screen = Robolectric.buildActivity(PlayerScreenActivity::class.java, clickFirstCard(Page.MOVIES, "The Long Road")).setup().get()
        waitFor(screen) { "Download" in it }
        row(screen) { it == "Download" }.performClick()

        waitFor(screen) { texts -> texts.any { it.startsWith("Download progress percent") } }
        row(screen) { it.startsWith("Download progress percent") }.performClick()
        waitFor(screen) { "Download paused" in it }
        assertEquals(DownloadInfo.State.PAUSED, runBlocking { DownloadsManager.getDownloadInfo("m1") }!!.state)
        row(screen) { it == "Download paused" }.performClick()

        val texts = waitFor(screen) { "Downloaded" in it }
        assertTrue(texts.toString(), "Downloaded" in texts)
        val info = runBlocking { DownloadsManager.getDownloadInfo("m1") }!!
        assertEquals(DownloadInfo.State.COMPLETED, info.state)
        assertEquals(4_000_000L, info.size!!.bytes)
        assertEquals(listOf("m1"), runBlocking { DownloadsManager.getDownloads() }.map { it.id })
    }

    /** The list row that shows a text passing [test]. */
    private fun row(activity: Activity, test: (String) -> Boolean): View {
        fun find(view: View): View? = if (view is TextView && view.isShown && test(view.text.toString())) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        var view = find(activity.window.decorView)!!
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }
}
