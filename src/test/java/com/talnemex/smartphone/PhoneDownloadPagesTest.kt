package com.talnemex.smartphone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.activity.LauncherActivity
import com.talnemex.activity.PageContainerActivity
import com.talnemex.api.ServerUrl
import com.talnemex.libcommonutils.managers.StorageMountManager
import com.talnemex.offline.DownloadErrorType
import com.talnemex.offline.DownloadInfo
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.smartphone.features.downloads.preferences.DownloadWifiOnlyPreference
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.api.Api
import com.talnemex.v3.navigation.RouterImpl
import java.time.Duration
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
 * The downloads pages beside the list (PhoneDownloadsTest): a series' download page with its seasons, where a tap
 * begins, pauses and resumes an episode's download, and the downloads settings page with the storage, the quality
 * and the Wi-Fi only choice.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneDownloadPagesTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
        storageMb(2000, 1000)
        runBlocking { DownloadsManager.deleteDownloads(DownloadsManager.getDownloads().map { it.id }) }
    }

    @After
    fun tearDown() {
        DownloadWifiOnlyPreference.value = false
        runBlocking { DownloadsManager.deleteDownloads(DownloadsManager.getDownloads().map { it.id }) }
        server.stop()
        ShadowStatFs.reset()
    }

    @Test
    fun aSeriesDownloadPageShowsItsSeasonsAndATapDownloadsAnEpisode() {
        val container = startApp()
        // What the player screen's series download button does.
        RouterImpl(container).showSeriesDownloadMode("s1")
        val page = nextPage(container)
        waitForTexts(page, "Season number: 1", "Arrival", "Neighbours", "Season number: 2", "Return")

        row(page, "Return").performClick()
        waitFor { info("e3")?.percentsDownloaded in 1..99 }
        waitFor { progressOf(page, "Return").visibility == View.VISIBLE }
        row(page, "Return").performClick()
        waitFor { info("e3")!!.state == DownloadInfo.State.PAUSED }
        waitFor { progressOf(page, "Return").visibility != View.VISIBLE }
        row(page, "Return").performClick()
        waitFor { info("e3")!!.state == DownloadInfo.State.COMPLETED }
        assertEquals(4_000_000L, info("e3")!!.size!!.bytes)

        val downloads = openDownloadsPage()
        waitForTexts(downloads, "City Lights", "Downloaded number or episodes: 1")
    }

    @Test
    fun theSettingsPageShowsTheStorageAndKeepsTheQualityAndWifiChoices() {
        runBlocking { DownloadsManager.queueOrStartMovieDownload(movie("m1")) }
        waitFor { info("m1")?.state == DownloadInfo.State.COMPLETED }
        val downloads = openDownloadsPage()
        find(downloads.window.decorView) { it is TextView && it.text.toString() == "Download settings" }!!.performClick()
        val settings = nextPage(downloads)
        waitForTexts(settings, "GB 1.0", "GB 2.0", "Your downloads", "MB 4", "Normal quality", "Downloads use any network")

        find(settings.window.decorView) { it.id == R.id.downloadQualityContainer }!!.performClick()
        idle()
        val choices = find(ShadowDialog.getLatestDialog().window!!.decorView) { it is ListView } as ListView
        choices.performItemClick(choices.getChildAt(2), 2, 2)
        waitForTexts(settings, "High quality")
        assertEquals(DownloadQuality.HIGH, DownloadQualityPreference.value)

        find(settings.window.decorView) { it.id == R.id.wifiOnlySwitch }!!.performClick()
        waitForTexts(settings, "Downloads only over Wi-Fi")
        assertTrue(DownloadWifiOnlyPreference.value)
        // Over a mobile network a download now stops with a network error.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        runBlocking { DownloadsManager.deleteDownload("m1") }
        runBlocking { DownloadsManager.queueOrStartMovieDownload(movie("m1")) }
        waitFor { info("m1")?.state == DownloadInfo.State.ERROR }
        assertEquals(DownloadErrorType.NETWORK, info("m1")!!.errorType)
    }

    private fun movie(id: String) = MovieDetailsItem.fromDto(Api().getMovieDetails(id).toBlocking().value())

    private fun info(id: String): DownloadInfo? = runBlocking { DownloadsManager.getDownloadInfo(id) }

    private fun storageMb(totalMb: Int, freeMb: Int) {
        val total = (totalMb * 1_000_000L / ShadowStatFs.BLOCK_SIZE).toInt()
        val free = (freeMb * 1_000_000L / ShadowStatFs.BLOCK_SIZE).toInt()
        StorageMountManager.getInstance().storages.flatMap { listOf(it, it.lowercase()) }.forEach { ShadowStatFs.registerStats(it, total, free, free) }
    }

    private fun startApp(): Activity {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        var intent = shadowOf(app).nextStartedActivity
        for (i in 0 until 200) {
            if (intent != null) break
            idle()
            intent = shadowOf(app).nextStartedActivity
        }
        return Robolectric.buildActivity(PageContainerActivity::class.java, intent).setup().get()
    }

    private fun openDownloadsPage(): Activity {
        val container = startApp()
        container.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START, false)
        waitForTexts(container, "Downloads")
        find(container.window.decorView) { it is TextView && it.text.toString() == "Downloads" }!!.let { (it.parent as View).performClick() }
        return nextPage(container)
    }

    private fun nextPage(activity: Activity): Activity {
        idle()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return activity
        return Robolectric.buildActivity(PageContainerActivity::class.java, intent).setup().get()
    }

    private fun row(activity: Activity, title: String): View {
        var view: View = find(activity.window.decorView) { it is TextView && it.text.toString() == title && it.isShown }!!
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    private fun progressOf(activity: Activity, title: String): View = row(activity, title).findViewById(R.id.progress)

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 400) {
            if (condition()) return
            idle()
        }
        assertTrue("condition not met in time", condition())
    }

    private fun waitForTexts(activity: Activity, vararg wanted: String): List<String> {
        var texts = texts(activity)
        for (i in 0 until 400) {
            if (texts.containsAll(wanted.toList())) break
            idle()
            texts = texts(activity)
        }
        assertTrue(texts.toString(), texts.containsAll(wanted.toList()))
        return texts
    }

    private fun texts(activity: Activity): List<String> = ArrayList<String>().also { collect(activity.window.decorView, it) }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }

    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }
}
