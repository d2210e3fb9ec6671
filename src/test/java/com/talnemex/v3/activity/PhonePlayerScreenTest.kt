package com.talnemex.v3.activity

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.content.pm.PackageManager
import com.talnemex.ad.AdWebPlayerHolder
import android.widget.Button
import android.widget.SeekBar
import castdevice.CastDeviceStandIn
import com.google.android.gms.cast.MediaStatus
import com.talnemex.PhoneTestSupport.phoneStart
import com.talnemex.PhoneTestSupport.row
import com.talnemex.PhoneTestSupport.signOut
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.talnemex.PhoneTestSupport
import com.talnemex.PhoneTestSupport.Pace
import com.talnemex.PhoneTestSupport.app
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.openMenuPage
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.useServer
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.activity.ExtraVideoActivity
import com.talnemex.activity.PageContainerActivity
import com.talnemex.androidtv.activity.PaymentFlowActivity
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiClientFactory
import com.talnemex.api.RestApiUserInterface
import com.talnemex.api.util.ApiUtils
import com.talnemex.app.Page
import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.cache.LastLoadedMovieDetailsCache
import com.talnemex.cache.ProfileCache
import com.talnemex.libcommonutils.managers.StorageMountManager
import com.talnemex.offline.DownloadInfo
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.tv.player.AndroidMediaPlayer
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.entities.PinVerificationManager
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.fragment.PinInputDialog
import com.talnemex.v3.interactors.security.ChangeParentalControlInteractor
import com.talnemex.v3.items.MayRequirePinParams
import com.talnemex.v3.items.PageItem
import com.talnemex.widgets.PlayerHolder
import java.net.URL
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import server.Server

/** What the phone player screen tests share: the server, the players made, the screens opened and the card clicks. */
abstract class PhonePlayerScreenBase {
    private lateinit var server: Server
    protected lateinit var seed: JsonObject
    protected val players = ArrayList<ShadowMediaPlayer>()
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        seed = Server.loadSeed(null)
        server = useServer(Server(seed, 60_000).also { it.start(0) }, signIn = true)
        StreamLoader.clearCache()
        PinVerificationManager.reset()
        EulaAcceptedPreference.set(true)
        listOf("channel/ch2", "channel/ch3", "trailer/tr1", "movie/m1").forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(it)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        }
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players.add(shadow) }
    }

    @After
    fun tearDown() {
        // Screens left open would go on asking the stopped server, and the API client keeps their failures.
        opened.forEach { it.pause().stop().destroy() }
        stop(server)
        LastLoadedMovieDetailsCache.invalidate()
        ChannelsDetailsCache.invalidate()
        StreamLoader.clearCache()
        ShadowMediaPlayer.resetStaticState()
    }

    protected fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()

    protected fun url(typeAndId: String) = "http://127.0.0.1:${server.port()}/media/$typeAndId.m3u8"

    protected fun playing(typeAndId: String) =
        players.any { it.dataSource == DataSource.toDataSource(url(typeAndId)) && it.state == ShadowMediaPlayer.State.STARTED }

    protected fun waitFor(activity: Activity, done: (List<String>) -> Boolean) = waitForTexts(activity.window.decorView, Pace(300), done)

    /** Robolectric makes no surface: the player's surface view is told that its surface is there. */
    protected fun showSurface(activity: Activity) {
        val surface = activity.findViewById<PlayerHolder>(R.id.playerHolder).getChildAt(0) as SurfaceView
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
    }

    /** Opens [page] in the page container and clicks its first card once [title] is listed: the page it opens. */
    protected fun clickFirstCard(page: String, title: String): Intent {
        val intent = Intent(app, PageContainerActivity::class.java).setAction(page)
            .putExtra("item", PageItem.BuiltIn(PageItem.PageInfo(page, page, null, page)))
        val container = open(PageContainerActivity::class.java, intent)
        waitFor(container) { title in it }
        container.findViewById<View>(R.id.content).findViewById<RecyclerView>(R.id.grid).getChildAt(0).performClick()
        return shadowOf(app).nextStartedActivity
    }
}

/**
 * On the phone a channel card opens the player screen, which plays the channel's stream from the server
 * over its details; a movie card opens it with the movie's details, whose trailer plays and which download the movie.
 * An adult movie asks the age, or the PIN under parental control (content not bought: PhonePlayerPurchaseTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhonePlayerScreenTest : PhonePlayerScreenBase() {
    @Test
    fun aChannelCardOpensThePlayerScreenThatPlaysTheChannel() {
        ChannelsFavoritesManager.addToFavorites("ch3").await()
        val page = clickFirstCard(Page.FAVORITE_CHANNELS, "Kids")
        assertEquals(PlayerScreenActivity::class.java.name, page.component!!.className)

        val screen = open(PlayerScreenActivity::class.java, page)
        showSurface(screen)
        val texts = waitFor(screen) { playing("channel/ch3") && "Kids" in it }
        assertTrue(players.map { it.dataSource }.toString(), playing("channel/ch3"))
        assertTrue(texts.toString(), "Kids" in texts)
    }

    @Test
    fun aMovieCardOpensItsDetailsOnThePlayerScreenAndItsTrailerPlays() {
        val page = clickFirstCard(Page.MOVIES, "The Long Road")
        assertEquals(PlayerScreenActivity::class.java.name, page.component!!.className)

        val screen = open(PlayerScreenActivity::class.java, page)
        val texts = waitFor(screen) { "The Long Road: trailer" in it }
        assertTrue(texts.toString(), texts.any { it.startsWith("Genre") })
        screen.findViewById<View>(R.id.trailerLayout).performClick()
        val trailer = shadowOf(screen).nextStartedActivity
        assertEquals(ExtraVideoActivity::class.java.name, trailer.component!!.className)

        val player = open(ExtraVideoActivity::class.java, trailer)
        showSurface(player)
        waitFor(player) { playing("trailer/tr1") }
        assertTrue(players.map { it.dataSource }.toString(), playing("trailer/tr1"))
    }

    @Test
    fun aMovieIsDownloadedFromThePlayerScreenAndItsProgressLinePausesAndResumesIt() {
        val blocks = (1_000_000_000L / ShadowStatFs.BLOCK_SIZE).toInt()
        StorageMountManager.getInstance().storages.forEach { ShadowStatFs.registerStats(it, blocks * 2, blocks, blocks) }
        val screen = open(PlayerScreenActivity::class.java, clickFirstCard(Page.MOVIES, "The Long Road"))
        waitFor(screen) { "Download" in it }
        row(screen) { it == "Download" }.performClick()
        // No quality chosen yet: the user picks one.
        idle()
        var choice = find(ShadowDialog.getLatestDialog().window!!.decorView) { it is TextView && it.text.toString() == "Normal quality" }!!
        while (choice.parent !is RecyclerView) choice = choice.parent as View
        choice.performClick()

        waitFor(screen) { texts -> texts.any { it.startsWith("Downloading ") && it.endsWith("%") } }
        row(screen) { it.startsWith("Downloading ") && it.endsWith("%") }.performClick()
        waitFor(screen) { "Download paused" in it }
        assertEquals(DownloadInfo.State.PAUSED, runBlocking { DownloadsManager.getDownloadInfo("m1") }!!.state)
        row(screen) { it == "Download paused" }.performClick()

        val texts = waitFor(screen) { "Downloaded" in it }
        assertTrue(texts.toString(), "Downloaded" in texts)
        val info = runBlocking { DownloadsManager.getDownloadInfo("m1") }!!
        assertEquals(DownloadInfo.State.COMPLETED, info.state)
        assertEquals(4_000_000L, info.size!!.bytes)
        assertEquals(listOf("m1"), runBlocking { DownloadsManager.getDownloads() }.map { it.id })
        // The downloads page lists it in the quality it was made in.
        val downloads = waitForTexts(openMenuPage("Downloads"), "The Long Road")
        assertTrue(downloads.toString(), downloads.any { it.contains("4 MB · Medium") })
    }

    /** The list row that shows a text passing [test]. */
    private fun row(activity: Activity, test: (String) -> Boolean): View {
        var view = find(activity.window.decorView) { it is TextView && it.isShown && test(it.text.toString()) }!!
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /** Marks the first movie (The Long Road) for adults only and opens it on the player screen. */
    private fun openAdultMovie(): Activity {
        seed.getAsJsonArray("movies").first { it.asJsonObject["id"].asString == "m1" }.asJsonObject.addProperty("age_limit", 18)
        LastLoadedMovieDetailsCache.invalidate()
        SecurityManager.onSecuritySettingsChanged()
        ProfileCache.invalidate()
        ProfileCache.getCurrentProfile().toBlocking().value()
        return open(PlayerScreenActivity::class.java, clickFirstCard(Page.MOVIES, "The Long Road"))
            .also { showSurface(it) }
    }

    @Test
    fun anAdultMovieAsksTheAgeAndPlaysAfterYes() {
        val screen = openAdultMovie()
        val question = screen.getString(R.string.adult_limitation_video_question, "18+")
        val texts = waitFor(screen) { question in it }
        assertTrue(texts.toString(), question in texts)
        screen.findViewById<Button>(R.id.accessibilityNegative).also { assertEquals("No", it.text) }
        screen.findViewById<Button>(R.id.accessibilityPositive).performClick()
        waitFor(screen) { screen.findViewById<Button>(R.id.accessibilityPositive).text.toString() == "Play" }
        assertFalse(playing("movie/m1"))
        screen.findViewById<Button>(R.id.accessibilityPositive).performClick()
        waitFor(screen) { playing("movie/m1") }
        assertTrue(playing("movie/m1"))
    }

    @Test
    fun underParentalControlAnAdultMoviePlaysOnlyAfterTheRightPin() {
        ApiClientFactory.createRest(RestApiUserInterface::class.java, ApiClient.getTokenClient())
            .createNewPin(ApiUtils.getDefQuery(), "1234").toBlocking().first()
        ChangeParentalControlInteractor().interact(MayRequirePinParams(true, false)).toBlocking().value()
        PinVerificationManager.reset()
        val screen = openAdultMovie()
        waitFor(screen) { "Play" in it }
        screen.findViewById<Button>(R.id.accessibilityPositive).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (screen as FragmentActivity).supportFragmentManager.findFragmentByTag("pinCodeValidatorDialog") as PinInputDialog
        val keys = listOf(R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4)
        fun enter(pin: String) = pin.forEach { dialog.codeLayout!!.findViewById<Button>(keys[it - '0']).performClick() }
        enter("0000")
        val wrong = waitForTexts(dialog.codeLayout!!, Pace(300)) { "Wrong pin code" in it }
        assertTrue(wrong.toString(), "Wrong pin code" in wrong)
        assertFalse(playing("movie/m1"))
        enter("1234")
        waitFor(screen) { playing("movie/m1") }
        assertTrue(players.map { it.dataSource to it.state }.toString(), playing("movie/m1"))
    }
}

/**
 * On the phone a channel not bought offers its product instead of playing. In its own JVM: after the
 * tests above, the channel's calls went to an earlier test's stopped server (the app's caches keep the Api they made first).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhonePlayerPurchaseTest : PhonePlayerScreenBase() {
    @Test
    fun aChannelNotBoughtOffersItsProductInsteadOfPlaying() {
        ChannelsFavoritesManager.addToFavorites("ch2").await()
        val screen = open(PlayerScreenActivity::class.java, clickFirstCard(Page.FAVORITE_CHANNELS, "Sport"))
        showSurface(screen)
        val texts = waitFor(screen) { "Buy" in it }
        assertTrue(texts.toString(), "Premium" in texts && "Buy" in texts)
        assertFalse(playing("channel/ch2"))
        screen.findViewById<Button>(R.id.accessibilityPositive).performClick()
        assertEquals(PaymentFlowActivity::class.java.name, nextStarted().component!!.className)
    }
}

/**
 * The phone player's own controls, on a movie opened from the phone start: its button plays, pauses and plays
 * it again, locally and on the Cast device; its seek bar follows the movie's timeline. In its own JVM, as
 * PhonePlayerPurchaseTest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhonePlayerControlsTest : PhonePlayerScreenBase() {
    /** The phone start, then a tap on the main page's card of The Long Road: the player screen it opens. */
    private fun openTheLongRoad(): Activity {
        val container = phoneStart()
        waitForTexts(container, "The Long Road")
        row(container, "The Long Road").performClick()
        val screen = open(PlayerScreenActivity::class.java, nextStarted())
        showSurface(screen)
        waitFor(screen) { "The Long Road: trailer" in it }
        return screen
    }

    @Test
    fun thePlayButtonPlaysPausesAndPlaysAgainLocallyAndOnTheCastDeviceAndTheSeekBarFollowsTheMovie() {
        val screen = openTheLongRoad()
        val button = screen.findViewById<Button>(R.id.playPause)
        // The controls are drawn on the screen, and taps where they are drawn play, pause and play again.
        tap(screen, button)
        waitFor(screen) { playing("movie/m1") && "Pause" in it }
        val seekBar = screen.findViewById<SeekBar>(R.id.seekBar)
        // The timeline reads the player once a second.
        PhoneTestSupport.waitFor(Pace(100, 20, 1000)) { seekBar.max == 60_000 }
        assertEquals(60_000, seekBar.max)

        tap(screen, button)
        waitFor(screen) { "Play" in it }
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.last().state)
        tap(screen, button)
        waitFor(screen) { playing("movie/m1") }
        assertTrue(playing("movie/m1"))

        val device = CastDeviceStandIn.getInstance(app)
        try {
            device.startSession()
            waitFor(screen) { device.playerState == MediaStatus.PLAYER_STATE_PLAYING }
            button.performClick()
            waitFor(screen) { device.playerState == MediaStatus.PLAYER_STATE_PAUSED }
            assertEquals(MediaStatus.PLAYER_STATE_PAUSED, device.playerState)
            button.performClick()
            waitFor(screen) { device.playerState == MediaStatus.PLAYER_STATE_PLAYING }
            assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.playerState)
        } finally {
            device.endSession()
        }
    }

    /**
     * Signed out, the agreement's Accept leads on to Play and the movie, not to a hidden player. The overlay's
     * sentence links the user agreement, and a tap on the link opens it.
     */
    @Test
    fun signedOutAcceptingTheUserAgreementLeadsToPlayAndTheMovie() {
        signOut()
        EulaAcceptedPreference.set(false)
        val screen = openTheLongRoad()
        waitFor(screen) { "To watch, accept the user agreement and the privacy policy" in it }
        val sentence = screen.findViewById<TextView>(R.id.accessibilityMessage)
        val text = sentence.text as Spanned
        val link = text.getSpans(0, text.length, URLSpan::class.java).first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == "user agreement" }
        // The link's click, as its touch handling gives it: Robolectric's text layout places no character under a point.
        assertTrue(sentence.movementMethod is LinkMovementMethod)
        link.onClick(sentence)
        val agreement = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, agreement.action)
        assertTrue(URL(agreement.dataString).readText().contains("User agreement"))
        // While the overlay asks for the agreement, the controls' Play starts nothing.
        tap(screen, screen.findViewById(R.id.playPause))
        Thread.sleep(1500)
        idle(2000)
        assertTrue(players.none { it.dataSource == DataSource.toDataSource(url("movie/m1")) })
        (find(screen.window.decorView) { it is Button && it.text.toString() == "Accept" } as Button).performClick()
        // Accepted, the overlay offers Play, and the controls' Play plays.
        PhoneTestSupport.waitFor(failure = { "no Play on the overlay" }) { screen.findViewById<Button>(R.id.accessibilityPositive).text.toString() == "Play" }
        tap(screen, screen.findViewById(R.id.playPause))
        waitFor(screen) { playing("movie/m1") }
        assertTrue(playing("movie/m1"))
    }

    /**
     * On a series episode opened from the phone start (City Lights' Arrival, made free here), the
     * next-episode box is drawn apart from the controls' Play; a tap on Play plays the episode, one on the box opens the next.
     */
    @Test
    fun onAnEpisodeTheNextEpisodeBoxIsDrawnApartFromPlayAndBothTapsWork() {
        seed.getAsJsonArray("series")[0].asJsonObject.getAsJsonArray("seasons")[0].asJsonObject
            .getAsJsonArray("episodes")[0].asJsonObject.addProperty("free", true)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("episode/e1")), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val container = phoneStart()
        waitForTexts(container, "City Lights")
        row(container, "City Lights").performClick()
        val screen = open(PlayerScreenActivity::class.java, nextStarted())
        showSurface(screen)
        waitFor(screen) { "Arrival" in it && "Neighbours" in it }
        val box = screen.findViewById<View>(R.id.nextEpisodeLayout)
        val play = screen.findViewById<Button>(R.id.playPause)
        val (boxSeen, playSeen) = listOf(box.parent as View, play).map { android.graphics.Rect().also { seen -> assertTrue(it.getGlobalVisibleRect(seen)) } }
        assertFalse("$boxSeen over $playSeen", android.graphics.Rect.intersects(boxSeen, playSeen))
        tap(screen, play)
        waitFor(screen) { playing("episode/e1") }
        assertTrue(playing("episode/e1"))
        tap(screen, box)
        val title = { screen.findViewById<Toolbar>(R.id.playerToolbar).title?.toString() }
        PhoneTestSupport.waitFor(failure = { "the next episode not opened: ${title()}" }) { title() == "Neighbours" }
    }

    /**
     * A finger put on [view] where it is drawn, at [fraction] of its width within its padding, and lifted there, as the
     * window hands the touch on; [view] must be drawn whole on the screen (a view without a height fails).
     */
    private fun tap(screen: Activity, view: View, fraction: Double = 0.5) {
        val seen = android.graphics.Rect()
        assertTrue("$view not seen whole", view.isShown && view.height > 0 && view.getGlobalVisibleRect(seen) &&
            seen.width() == view.width && seen.height() == view.height && seen.bottom <= screen.window.decorView.height)
        val x = (seen.left + view.paddingLeft + fraction * (view.width - view.paddingLeft - view.paddingRight)).toFloat()
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
            screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, seen.exactCenterY(), 0))
        idle()
    }

    /**
     * The seek bar moves a paused movie where it is dragged, the movie stays paused, and Play goes on from
     * there on the same player. The app's platform player (AndroidMediaPlayer) seeks only once the platform reported a
     * video size, which Robolectric's player never does: the stream reports one as it starts, as a device's player does.
     */
    @Test
    fun theSeekBarMovesAPausedMovieThatStaysPausedAndPlayGoesOnFromThere() {
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(url("movie/m1")))
            .scheduleEventAtOffset(1) { mp, _ -> (mp as AndroidMediaPlayer).onVideoSizeChanged(mp, 1280, 720) }
        val screen = openTheLongRoad()
        val button = screen.findViewById<Button>(R.id.playPause)
        tap(screen, button)
        val seekBar = screen.findViewById<SeekBar>(R.id.seekBar)
        PhoneTestSupport.waitFor(Pace(100, 20, 1000)) { seekBar.max == 60_000 }
        tap(screen, button)
        waitFor(screen) { "Play" in it }
        val player = players.last()

        tap(screen, seekBar, 0.5)
        PhoneTestSupport.waitFor(Pace(50, 20, 100)) { player.currentPositionRaw >= 30_000 }
        // A resume would follow a seek 200 ms later.
        Thread.sleep(400)
        idle(1000)
        assertEquals("Play", button.text.toString())
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.state)
        button.performClick()
        PhoneTestSupport.waitFor(Pace(10, 50, 1000)) { seekBar.progress > 31_000 }
        assertTrue("${seekBar.progress}", seekBar.progress in 31_000..41_000)
        assertEquals("Pause", button.text.toString())
        assertEquals(player, players.last())
    }

    /** While casting, the seek bar shows the device's movie, its length and position, and a drag seeks there. */
    @Test
    fun whileCastingTheSeekBarShowsTheDevicesMovieAndADragSeeksOnTheDevice() {
        val screen = openTheLongRoad()
        screen.findViewById<Button>(R.id.playPause).performClick()
        waitFor(screen) { playing("movie/m1") }
        val seekBar = screen.findViewById<SeekBar>(R.id.seekBar)
        val device = CastDeviceStandIn.getInstance(app)
        try {
            device.startSession()
            waitFor(screen) { device.playerState == MediaStatus.PLAYER_STATE_PLAYING }
            // The Long Road is 90 minutes long.
            PhoneTestSupport.waitFor(Pace(100, 20, 1000)) { seekBar.max == 5_400_000 }
            assertEquals(5_400_000, seekBar.max)
            tap(screen, seekBar, 0.5)
            PhoneTestSupport.waitFor(Pace(100, 20, 1000)) { seekBar.progress > 2_710_000 }
            assertTrue("${seekBar.progress}", seekBar.progress in 2_710_000..2_800_000)
            assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.playerState)
        } finally {
            device.endSession()
        }
    }
}

/**
 * The Long Road's stream carries a pre-roll: from the phone start the ad web player shows in place
 * of the movie, its disable-ads button opens the disable-ads page, and the movie plays once the ad is over (here the
 * ad page runs no scripts, so after the config's adPrepareTimeoutMs).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhonePlayerAdsTest : PhonePlayerScreenBase() {
    @Test
    fun theMoviesAdShowsItsDisableAdsButtonOpensTheDisableAdsPageAndTheMoviePlaysAfterIt() {
        // A phone has a WebView (Robolectric's package manager reports none unless told).
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        val container = phoneStart()
        waitForTexts(container, "The Long Road")
        row(container, "The Long Road").performClick()
        val screen = open(PlayerScreenActivity::class.java, nextStarted())
        showSurface(screen)
        waitFor(screen) { "The Long Road: trailer" in it }
        screen.findViewById<Button>(R.id.playPause).performClick()

        val ad = screen.findViewById<ViewGroup>(R.id.adWebView)
        PhoneTestSupport.waitFor(failure = { "no ad shown" }) { ad.visibility == View.VISIBLE }
        assertFalse(playing("movie/m1"))
        (shadowOf(ad.getChildAt(0) as WebView).getJavascriptInterface("adHost") as AdWebPlayerHolder.JsInterface)
            .postEvent("disableAdsClick", null)
        assertEquals(DisableAdsScreenActivity::class.java.name, nextStarted().component!!.className)

        waitFor(screen) { playing("movie/m1") }
        assertTrue(playing("movie/m1"))
        assertFalse(ad.visibility == View.VISIBLE)
    }
}
