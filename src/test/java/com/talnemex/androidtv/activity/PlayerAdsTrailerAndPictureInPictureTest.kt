/*
 * Drives PlayerScreenActivity under Robolectric against a local Server and checks which media URL
 * the shadowed MediaPlayer is given after the ad, trailer, picture-in-picture and purchase flows.
 * setUp points ServerUrl and the ad player source at the server's port, signs in, and clears
 * stream and PIN state. It also registers every media URL with ShadowMediaPlayer and adds a create
 * listener that records each player. Tests open the activity through start, poll with waitFor, and
 * read the newest data source through played. tearDown destroys the activity held in controller
 * before it stops the server and resets the shadow's static state.
 */
package com.talnemex.androidtv.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.talnemex.ad.AdPreferences
import com.talnemex.ad.AdWebPlayerHolder
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.cache.LastLoadedMovieDetailsCache
import com.talnemex.leanback.R
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.v3.entities.PinVerificationManager
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.navigation.RouterImpl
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.Server
import java.net.URL

/**
 * The stand-in ad server's pre-roll plays in the ad web player before the content, a trailer
 * plays, leaving the player enters picture in picture, and content that must be bought offers it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class PlayerAdsTrailerAndPictureInPictureTest {
    /**
     * Started on port 0 in setUp, so the real port is only known after start, and every URL is
     * built from port().
     */
    private lateinit var server: Server
    /**
     * Set by start so that tearDown can close whichever player activity the test opened; it stays
     * null if a test opens none.
     */
    private var controller: ActivityController<PlayerScreenActivity>? = null
    /**
     * Every ShadowMediaPlayer created during the test, in creation order, filled by the create
     * listener from setUp.
     */
    private val players = ArrayList<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
        // The ad web player loads its page from the same server, so the VAST URL it is given can
        // be fetched here too.
        AdPreferences.playerSource.value = "http://127.0.0.1:${server.port()}/ads/player.html"
        ApiAuth.initRestProvider()
        // Signs in blocking, before any activity starts, so the player's requests already carry
        // the access token.
        ApiClient.getTokenAuthenticator().handleAccessToken(
            ApiAuth().authorizeUser("9120000001", "secret1").toBlocking().value()
        )
        StreamLoader.clearCache()
        PinVerificationManager.reset()
        EulaAcceptedPreference.set(true)
        // ShadowMediaPlayer needs each URL registered before a player is given it; MediaInfo(0, 0)
        // means zero duration and zero preparation delay.
        listOf("channel/ch1", "channel/ch3", "movie/m1", "trailer/tr1").forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(it)), ShadowMediaPlayer.MediaInfo(0, 0))
        }
        // Records players created later too, such as the one for the movie after the ad.
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players.add(shadow) }
    }

    @After
    fun tearDown() {
        // Null-safe calls let tests that opened no player still tear down; the activity goes down
        // before the server stops.
        controller?.pause()?.stop()?.destroy()
        server.stop()
        StreamLoader.clearCache()
        ShadowMediaPlayer.resetStaticState()
    }

    private fun url(typeAndId: String) = "http://127.0.0.1:${server.port()}/media/$typeAndId.m3u8"

    /**
     * Players without a data source are skipped, so the most recently created player with a source
     * wins, and the result is null before any source is set.
     */
    private fun played(): DataSource? = players.mapNotNull { it.dataSource }.lastOrNull()

    /**
     * Polls every 20 ms for up to 15 seconds and idles the main looper before each check so posted
     * callbacks run; at the deadline it returns without failing, so the next assertion reports it.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible, and the controller is
     * kept for tearDown.
     */
    private fun start(intent: Intent): PlayerScreenActivity =
        Robolectric.buildActivity(PlayerScreenActivity::class.java, intent).setup().also { controller = it }.get()

    private fun start(type: String, id: String) =
        start(Intent(TvApplication.instance, PlayerScreenActivity::class.java).putExtra("id", id).putExtra("type", type))

    @Test
    fun movieFollowsTheAdThatTheAdPlayerPlays() {
        val activity = start("film", "m1")
        val adView = activity.findViewById<ViewGroup>(R.id.adWebView)
        val web = adView.getChildAt(0) as WebView
        waitFor { adView.visibility == View.VISIBLE }

        // The ad player's page is shown in place of the movie, which waits.
        assertNull(played())
        // No scripts run in the WebView here, so the test plays the page's part by calling the
        // interface registered as adHost directly.
        val adHost = shadowOf(web).getJavascriptInterface("adHost") as AdWebPlayerHolder.JsInterface
        val params = adHost.getParams()!!
        val vastUrl = Regex("\"url\":\"([^\"]+)\"").find(params)!!.groupValues[1].replace("\\u003d", "=")
        assertEquals("http://127.0.0.1:${server.port()}/ads/vast.xml?content_id=m1", vastUrl)
        // Fetches the VAST document from the server to check the ad's five-second duration.
        assertTrue(URL(vastUrl).readText().contains("<Duration>00:00:05</Duration>"))

        // The page reports the ad's start and end: then the movie plays and the ad player hides.
        adHost.postEvent("adItemStarted", null)
        adHost.postEvent("adItemFinished", null)
        adHost.postEvent("adFinished", null)
        // Only the finish events release the movie, and its URL must be the newest source set.
        waitFor { played() == DataSource.toDataSource(url("movie/m1")) }
        assertEquals(DataSource.toDataSource(url("movie/m1")), played())
        assertEquals(View.INVISIBLE, adView.visibility)
    }

    @Test
    fun channelPlaysOnceAnAdPlayerThatNeverLoadsTimesOut() {
        val activity = start("channel", "ch1")
        val adView = activity.findViewById<ViewGroup>(R.id.adWebView)
        waitFor { adView.visibility == View.VISIBLE }
        assertNull(played())

        // The page never asks for its params (no scripts run here): the ad counts as over.
        waitFor { played() != null }
        assertEquals(DataSource.toDataSource(url("channel/ch1")), played())
        assertEquals(View.INVISIBLE, adView.visibility)
    }

    @Test
    fun leavingThePlayingPlayerEntersPictureInPicture() {
        // The package manager is made to report the picture-in-picture feature before the activity
        // starts.
        shadowOf(TvApplication.instance.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val activity = start("channel", "ch3")
        // Leaves only after the last player reaches STARTED, so a playing player is being left.
        waitFor { played() != null && players.last().state == ShadowMediaPlayer.State.STARTED }

        // userLeaving() delivers the user-leave hint ahead of pause.
        controller!!.userLeaving().pause()

        assertTrue(activity.isInPictureInPictureMode)
        // Both the activity's own mode and the handler's static flag must report picture in
        // picture.
        assertTrue(com.talnemex.androidtv.pictureinpucture.PictureInPictureSwitchHandler.isInPictureInPicture())
    }

    @Test
    fun trailerOfTheMovieDetailsPlays() {
        // Loads m1's details blocking to get its trailer; the non-null assertion fails the test if
        // there is none.
        val trailer = LastLoadedMovieDetailsCache["m1"].toBlocking().value().info.trailer!!
        // A plain host for the router, whose outgoing intent the shadow records instead of
        // starting.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        RouterImpl(host).showTrailerPlayer(trailer)

        // The intent the router sent is replayed into a real PlayerScreenActivity.
        start(shadowOf(host).nextStartedActivity)
        waitFor { played() != null }

        assertEquals(DataSource.toDataSource(url("trailer/tr1")), played())
    }

    @Test
    fun contentThatMustBeBoughtAsksForAPurchaseAndDoesNotPlay() {
        // The purchase message shows instead, and no stream is ever set, so played() stays null.
        val activity = start("film", "m2")
        val message = activity.findViewById<TextView>(R.id.playerMessage)
        waitFor { message.visibility == View.VISIBLE }

        assertEquals(activity.getString(R.string.for_watching_buy), message.text.toString())
        assertNull(played())
    }
}
