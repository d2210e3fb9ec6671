/*
 * Runs Robolectric tests of the downloads pages. Each test uses a server that does not reconnect,
 * fake storage of 2000 MB total with 1000 MB free, and a download store emptied before and after
 * the test. Every wait goes through the class's own waitFor and waitForTexts with one shared pace,
 * because download progress advances only as the main looper's clock moves. tearDown puts back the
 * Wi-Fi only choice and the fake file system stats, so later tests start from defaults.
 */
package com.talnemex.smartphone

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.talnemex.PhoneTestSupport
import com.talnemex.PhoneTestSupport.Pace
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.nextPage
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.openMenuPage
import com.talnemex.PhoneTestSupport.phoneStart
import com.talnemex.PhoneTestSupport.row
import com.talnemex.PhoneTestSupport.signIn
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.libcommonutils.managers.StorageMountManager
import com.talnemex.offline.DownloadErrorType
import com.talnemex.offline.DownloadInfo
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.smartphone.features.downloads.preferences.DownloadWifiOnlyPreference
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.api.Api
import com.talnemex.v3.activity.PlayerScreenActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import server.Server

/**
 * The downloads pages beside the list (PhoneDownloadsTest): a series' download page, opened by the player screen's
 * Download action, with its seasons, where a tap begins, pauses and resumes an episode's download (one not bought is
 * refused), and the downloads settings page with the storage, the quality
 * and the Wi-Fi only choice.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneDownloadPagesTest {
    private lateinit var server: Server
    /** The downloads' progress comes on the main looper's timers: each try moves its clock on. */
    private val pace = Pace(400, 20, 50)

    @Before
    fun setUp() {
        server = startServer(reconnect = false)
        storageMb(2000, 1000)
        // Removes downloads an earlier test may have left, so the states read below come only from
        // this test.
        runBlocking { DownloadsManager.deleteDownloads(DownloadsManager.getDownloads().map { it.id }) }
    }

    @After
    fun tearDown() {
        // Reset so that later tests can download over a mobile network.
        DownloadWifiOnlyPreference.value = false
        runBlocking { DownloadsManager.deleteDownloads(DownloadsManager.getDownloads().map { it.id }) }
        stop(server)
        ShadowStatFs.reset()
    }

    @Test
    fun aSeriesDownloadActionOpensItsPageWhereATapDownloadsAnEpisodeAndOneNotBoughtIsRefused() {
        // Signed in, the phone start, the main page's City Lights card, then the player screen's Download action.
        signIn()
        val container = phoneStart(pace)
        waitForTexts(container, "City Lights")
        row(container, "City Lights").performClick()
        // The player screen is built from the intent the card's click started.
        val screen = Robolectric.buildActivity(PlayerScreenActivity::class.java, nextStarted(pace)).setup().get()
        waitForTexts(screen, "Download")
        row(screen, "Download").performClick()
        val page = nextPage(screen, pace)
        waitForTexts(page, "Season 1", "Arrival", "Neighbours", "Season 2", "Return")
        assertEquals("Downloads", page.title)

        row(page, "Return").performClick()
        // A percentage from 1 to 99 means the download is running: it has started but has not
        // finished.
        waitFor { info("e3")?.percentsDownloaded in 1..99 }
        waitFor { progressOf(page, "Return").visibility == View.VISIBLE }
        // The same row's second tap pauses the download and its third resumes it until it
        // completes.
        row(page, "Return").performClick()
        waitFor { info("e3")!!.state == DownloadInfo.State.PAUSED }
        waitFor { progressOf(page, "Return").visibility != View.VISIBLE }
        row(page, "Return").performClick()
        waitFor { info("e3")!!.state == DownloadInfo.State.COMPLETED }
        // The episode's file is 4,000,000 bytes.
        assertEquals(4_000_000L, info("e3")!!.size!!.bytes)

        // An episode not bought: the server refuses its stream, and its download stops with that error.
        row(page, "Arrival").performClick()
        waitFor { info("e1")?.state == DownloadInfo.State.ERROR }
        assertEquals(DownloadErrorType.CONTENT_UNAVAILABLE, info("e1")!!.errorType)

        val downloads = openMenuPage("Downloads", pace)
        // Only "Return" completed; "Arrival" ended in error and is not counted, so the series
        // shows one episode.
        waitForTexts(downloads, "City Lights", "Episodes downloaded: 1")
    }

    @Test
    fun theSettingsPageShowsTheStorageAndKeepsTheQualityAndWifiChoices() {
        // The movie is downloaded through the manager directly, giving the settings page a
        // download to size.
        runBlocking { DownloadsManager.queueOrStartMovieDownload(movie("m1")) }
        waitFor { info("m1")?.state == DownloadInfo.State.COMPLETED }
        val downloads = openMenuPage("Downloads", pace)
        find(downloads.window.decorView) { it is TextView && it.text.toString() == "Download settings" }!!.performClick()
        val settings = nextPage(downloads, pace)
        // "1.0 GB" free and "2.0 GB" total follow from storageMb(2000, 1000) in setUp; "4 MB" is
        // the movie's downloaded size.
        waitForTexts(settings, "1.0 GB", "2.0 GB", "Your downloads", "4 MB", "Normal quality", "Downloads use any network")

        find(settings.window.decorView) { it.id == R.id.downloadQualityContainer }!!.performClick()
        // Gives the quality dialog time to show before its list is read.
        idle(50)
        val choices = find(ShadowDialog.getLatestDialog().window!!.decorView) { it is ListView } as ListView
        // Picks position 2, the third choice, which the next lines expect to be High quality;
        // getChildAt(2) needs at least three rows already laid out.
        choices.performItemClick(choices.getChildAt(2), 2, 2)
        waitForTexts(settings, "High quality")
        assertEquals(DownloadQuality.HIGH, DownloadQualityPreference.value)

        find(settings.window.decorView) { it.id == R.id.wifiOnlySwitch }!!.performClick()
        waitForTexts(settings, "Downloads only over Wi-Fi")
        assertTrue(DownloadWifiOnlyPreference.value)
        // Over a mobile network a download now stops with a network error.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Makes a connected mobile network the active one, so the Wi-Fi only choice applies.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        // The completed download is removed and queued again, so it runs afresh under the new
        // choice.
        runBlocking { DownloadsManager.deleteDownload("m1") }
        runBlocking { DownloadsManager.queueOrStartMovieDownload(movie("m1")) }
        waitFor { info("m1")?.state == DownloadInfo.State.ERROR }
        assertEquals(DownloadErrorType.NETWORK, info("m1")!!.errorType)
    }

    private fun movie(id: String) = MovieDetailsItem.fromDto(Api().getMovieDetails(id).toBlocking().value())

    /**
     * Null when the manager has no download with this id.
     */
    private fun info(id: String): DownloadInfo? = runBlocking { DownloadsManager.getDownloadInfo(id) }

    private fun storageMb(totalMb: Int, freeMb: Int) {
        // Converted in Long so that sizes of about 2148 MB or more do not overflow Int; with
        // Robolectric's 4096-byte blocks, 2000 MB gives 2,000,000,000 / 4096 = 488,281 blocks.
        val total = (totalMb * 1_000_000L / ShadowStatFs.BLOCK_SIZE).toInt()
        val free = (freeMb * 1_000_000L / ShadowStatFs.BLOCK_SIZE).toInt()
        // Each storage path is registered both as listed and in lower case, with the free count
        // also used as the available count.
        StorageMountManager.getInstance().storages.flatMap { listOf(it, it.lowercase()) }.forEach { ShadowStatFs.registerStats(it, total, free, free) }
    }

    private fun progressOf(activity: Activity, title: String): View = row(activity, title).findViewById(R.id.progress)

    private fun waitFor(condition: () -> Boolean) {
        // Uses the class's pace with a generic failure message.
        PhoneTestSupport.waitFor(pace, { "condition not met in time" }, condition)
    }

    private fun waitForTexts(activity: Activity, vararg wanted: String) = PhoneTestSupport.waitForTexts(activity, *wanted, pace = pace)
}
