/*
 * Drives the phone's download engine end to end under Robolectric, against a local server. Before
 * and after each test every download is deleted, because DownloadsManager keeps its records across
 * tests, and every storage gets a faked amount of free space through ShadowStatFs. Downloads are
 * started through DownloadsManager, and the test polls both DownloadInfo and the texts of the
 * downloads page (opened from the menu) with one shared Pace. The tests cover three areas: taps
 * that pause and resume a running download, followed by the finished sizes; a long-press deletion,
 * followed by offline playback after the server stops; and the errors for low space, a refused
 * stream and content not offered for download.
 */
package com.talnemex.smartphone

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import com.talnemex.PhoneTestSupport
import com.talnemex.PhoneTestSupport.Pace
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.nextPage
import com.talnemex.PhoneTestSupport.openMenuPage
import com.talnemex.PhoneTestSupport.row
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.texts
import com.talnemex.api.Api
import com.talnemex.libcommonutils.managers.StorageMountManager
import com.talnemex.offline.DownloadErrorType
import com.talnemex.offline.DownloadInfo
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadError
import com.talnemex.smartphone.screens.offlineplayer.OfflinePlayerScreenActivity
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.ShortEpisodeItem
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
 * Downloads on the phone: a movie and an episode downloaded from the stand-in server's media host, their progress,
 * pause and resume and sizes on the downloads page (opened from the menu), a deletion, the offline player playing
 * the local file with the server stopped, and the engine's error paths.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneDownloadsTest {
    /**
     * Started fresh in setUp and stopped in tearDown; the offline test also stops it midway, so
     * that playback can only come from the local file.
     */
    private lateinit var server: Server
    /**
     * Filled by the create listener set in setUp with the shadow of each MediaPlayer made during
     * the test; the offline test waits for one in STARTED state and checks the data source of the
     * last one.
     */
    private val players = ArrayList<ShadowMediaPlayer>()
    /** The downloads' progress comes on the main looper's timers: each try moves its clock on. */
    private val pace = Pace(400, 20, 50)

    @Before
    fun setUp() {
        server = startServer()
        // Every storage starts with 1000 MB free, which is enough for the 4_000_000-byte files;
        // the error test lowers this to 10 MB.
        freeSpaceMb(1000)
        // Clears leftovers by id before the test, so a download finished by an earlier test cannot
        // satisfy a wait here.
        runBlocking { DownloadsManager.deleteDownloads(DownloadsManager.getDownloads().map { it.id }) }
        // Must be set before any player screen opens, or the player it creates would not be
        // recorded in players.
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players.add(shadow) }
    }

    @After
    fun tearDown() {
        // Runs while the server is still up, before stop(server).
        runBlocking { DownloadsManager.deleteDownloads(DownloadsManager.getDownloads().map { it.id }) }
        stop(server)
        // Clears the static create listener and the media info registered by the offline test, so
        // neither leaks into the next test.
        ShadowMediaPlayer.resetStaticState()
        // Drops the faked free space; the next setUp registers its own.
        ShadowStatFs.reset()
    }

    @Test
    fun downloadsShowProgressPauseResumeAndTheirSizes() {
        // Opened before anything is queued, so the empty state is checked first and the same page
        // then shows each change live.
        val page = openMenuPage("Downloads", pace)
        waitForTexts(page, "No downloads yet")

        // What the phone player's download button does for a movie, and the series' download page for an episode.
        runBlocking { DownloadsManager.queueOrStartMovieDownload(movie("m1")) }
        waitForTexts(page, "The Long Road", "Downloading")
        // A percentage strictly between 0 and 100 proves the download is caught mid-way, so the
        // pause below happens before completion.
        waitFor { info("m1").percentsDownloaded in 1..99 }
        // While running, the row's status starts with "Downloading " and contains " of ", as in a
        // done-of-total size line.
        waitFor { texts(page.window.decorView).any { it.startsWith("Downloading ") && it.contains(" of ") } }

        // Tapping a running row pauses it; the same tap below resumes it.
        row(page, "The Long Road").performClick()
        waitFor { info("m1").state == DownloadInfo.State.PAUSED }
        waitFor { texts(page.window.decorView).any { it.startsWith("Paused ") && it.contains(" of ") } }
        // After the pause, half a second passes with the percentage unchanged, which shows no more
        // bytes are being counted; paused < 100 confirms the pause came before the end.
        val paused = info("m1").percentsDownloaded
        Thread.sleep(500)
        assertEquals(paused, info("m1").percentsDownloaded)
        assertTrue(paused < 100)

        row(page, "The Long Road").performClick()
        waitFor { info("m1").state == DownloadInfo.State.COMPLETED }
        // Fetched from the server through Api, so the episode download gets the series name and
        // downloadable flag that the backend reports.
        val series = Api().getSeriesDetails("s1").toBlocking().value()
        runBlocking {
            DownloadsManager.queueOrStartEpisodeDownload("s1", series.name, 2, ShortEpisodeItem("e3", "Return", 1, null), series.downloadable)
        }
        waitFor { info("e3").state == DownloadInfo.State.COMPLETED }

        // Once both have finished, they are listed under "Downloaded", and the series shows as one
        // row with its count of finished episodes.
        val texts = waitForTexts(page, "Downloaded", "The Long Road", "City Lights", "Episodes downloaded: 1")
        // A row's line joins size, quality and days left; 4_000_000 bytes shows as "4 MB".
        assertTrue(texts.toString(), texts.contains("4 MB · Medium · 30 days left"))
        assertEquals(4_000_000L, info("m1").size!!.bytes)
        // The stream returned for a finished download points at a local file path, so its length
        // on disk must match the recorded size.
        assertEquals(4_000_000L, File(runBlocking { DownloadsManager.getStreamIfDownloaded("m1") }!!.url).length())

        // The series opens its downloaded episodes, with their sizes.
        row(page, "City Lights").performClick()
        // The tap on the series row starts a new page, and nextPage returns it.
        val episodes = nextPage(page, pace)
        val episodeTexts = waitForTexts(episodes, "Return")
        assertTrue(episodeTexts.toString(), episodeTexts.contains("4 MB · Medium · 30 days left"))
    }

    @Test
    fun oneIsDeletedAndTheOtherPlaysOfflineWithoutTheServer() {
        val series = Api().getSeriesDetails("s1").toBlocking().value()
        runBlocking {
            DownloadsManager.queueOrStartMovieDownload(movie("m1"))
            // Here the downloadable flag is passed as true directly rather than taken from the
            // series details.
            DownloadsManager.queueOrStartEpisodeDownload("s1", series.name, 2, ShortEpisodeItem("e3", "Return", 1, null), true)
        }
        // Both must finish before the page opens, so both titles are on it from the start.
        waitFor { info("m1").state == DownloadInfo.State.COMPLETED && info("e3").state == DownloadInfo.State.COMPLETED }
        // The file path is taken while the record still exists, so the file's removal can be
        // checked after the deletion.
        val episodeFile = File(runBlocking { DownloadsManager.getStreamIfDownloaded("e3") }!!.url)
        val page = openMenuPage("Downloads", pace)
        waitForTexts(page, "The Long Road", "City Lights")

        row(page, "City Lights").performLongClick()
        // Lets the main looper handle the long press before the page's delete button is tapped.
        idle(50)
        page.findViewById<View>(R.id.deleteButton).performClick()
        // The record goes first; then the row leaves the page, and the episode's file is gone from
        // disk.
        waitFor { runBlocking { DownloadsManager.getDownload("e3") } == null }
        waitFor { !texts(page.window.decorView).contains("City Lights") }
        assertFalse(episodeFile.exists())

        // With the server stopped, any playback below can come only from the local file.
        server.stop()
        val file = runBlocking { DownloadsManager.getStreamIfDownloaded("m1") }!!.url
        // ShadowMediaPlayer prepares only sources that have registered media info; this entry
        // gives a 60_000 ms duration with no preparation delay, which later shows as "01:00".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), ShadowMediaPlayer.MediaInfo(60_000, 0))
        row(page, "The Long Road").performClick()
        var intent: Intent? = null
        // The activity started by the tap is only recorded by Robolectric, so its intent is taken
        // from the application's started activities and kept for building the player.
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        assertEquals(OfflinePlayerScreenActivity::class.java.name, intent!!.component!!.className)
        // Built from the captured intent, so the player gets the extras the downloads page put in
        // it.
        val controller = Robolectric.buildActivity(OfflinePlayerScreenActivity::class.java, intent).setup()
        val player = controller.get()
        val surface = player.findViewById<SurfaceView>(R.id.surface)
        // The faked surface holder never reports creation on its own, so each callback the player
        // registered is told the surface exists; the wait for a STARTED player below relies on
        // this.
        shadowOf(surface).fakeSurfaceHolder.let { holder -> holder.callbacks.forEach { it.surfaceCreated(holder) } }

        waitFor { players.any { it.state == ShadowMediaPlayer.State.STARTED } }
        assertEquals(DataSource.toDataSource(file), players.last().dataSource)
        // The loading indicator is expected to leave once playback is running.
        waitFor { player.findViewById<View>(R.id.loadingIndicator).visibility != View.VISIBLE }
        assertEquals("The Long Road", player.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        assertTrue(player.findViewById<View>(R.id.blockingOverlay).visibility != View.VISIBLE)
        // Tapping the screen shows the playback controls: the title and the movie's length.
        val overlay = player.findViewById<View>(R.id.touchHandlingOverlay)
        // A down and an up 50 ms later at the same point form a tap on the overlay.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        val root = player.findViewById<View>(R.id.root)
        waitFor { texts(root).containsAll(listOf("The Long Road", "01:00")) }

        // Leaving the player keeps where the watching ended, to go on from there.
        player.onBackPressed()
        assertTrue(player.isFinishing)
        // The lifecycle is driven to destroy by hand; only then does the test wait for the movie's
        // stored startPosition to rise above zero.
        controller.pause().stop().destroy()
        waitFor { runBlocking { DownloadsManager.getStreamIfDownloaded("m1") }!!.startPosition > 0 }
    }

    @Test
    fun noSpaceARefusedDownloadAndContentNotForDownloadAreErrors() {
        // Only the faked free space differs from the successful download, so the error comes from
        // the space check.
        freeSpaceMb(10)
        runBlocking { DownloadsManager.queueOrStartMovieDownload(movie("m1")) }
        waitFor { info("m1").state == DownloadInfo.State.ERROR }
        assertEquals(DownloadErrorType.NOT_ENOUGH_SPACE, info("m1").errorType)

        // An episode the user has no access to: the server refuses its stream.
        freeSpaceMb(1000)
        runBlocking { DownloadsManager.queueOrStartEpisodeDownload("s1", "City Lights", 1, ShortEpisodeItem("e1", "Arrival", 1, null), true) }
        waitFor { info("e1").state == DownloadInfo.State.ERROR }
        assertEquals(DownloadErrorType.CONTENT_UNAVAILABLE, info("e1").errorType)

        // A movie the backend does not offer for download is never queued.
        val errors = ArrayList<String>()
        // Collects the messages emitted while m2 is queued; it is unsubscribed right after, so the
        // list holds only that call's errors.
        val subscription = OnDownloadError.observeErrors().subscribe { errors.add(it) }
        runBlocking { DownloadsManager.queueOrStartMovieDownload(movie("m2")) }
        subscription.unsubscribe()
        // No DownloadInfo exists for m2 and exactly one message was sent, which shows the refusal
        // happens before anything is queued.
        assertNull(runBlocking { DownloadsManager.getDownloadInfo("m2") })
        assertEquals(listOf("Content unavailable"), errors)

        val page = openMenuPage("Downloads", pace)
        // The two failed downloads stay listed with their error texts, while m2 gets no row.
        waitForTexts(page, "Not enough space", "Content unavailable")
    }

    /**
     * Gets the movie's details from the server through Api and turns them into the item the
     * download call takes.
     */
    private fun movie(id: String) = MovieDetailsItem.fromDto(Api().getMovieDetails(id).toBlocking().value())

    /**
     * The !! makes this throw for an id that has no record, so call it only for ids already
     * queued.
     */
    private fun info(id: String): DownloadInfo = runBlocking { DownloadsManager.getDownloadInfo(id) }!!

    private fun freeSpaceMb(mb: Int) {
        // Megabytes here are 1_000_000 bytes; the Long product keeps sizes above 2147 MB from
        // overflowing Int before the division by the block size.
        val blocks = (mb * 1_000_000L / ShadowStatFs.BLOCK_SIZE).toInt()
        // Each storage gets twice that many blocks in total, with that many of them both free and
        // available.
        StorageMountManager.getInstance().storages.forEach { ShadowStatFs.registerStats(it, blocks * 2, blocks, blocks) }
    }

    private fun waitFor(condition: () -> Boolean) {
        // Uses the shared pace with one fixed failure message.
        PhoneTestSupport.waitFor(pace, { "condition not met in time" }, condition)
    }

    private fun waitForTexts(activity: Activity, vararg wanted: String) = PhoneTestSupport.waitForTexts(activity, *wanted, pace = pace)
}
