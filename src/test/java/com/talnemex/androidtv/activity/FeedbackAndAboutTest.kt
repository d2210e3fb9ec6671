/*
 * Robolectric tests of two help screens in a TV-sized configuration. The feedback test starts a
 * local Server on a free port and points ServerUrl at it. It then starts LauncherActivity so the
 * config loads and polls until feedbackUrlTemplate is filled. Only then does it open
 * FeedbackActivity and check both the WebView's URL and the page that URL serves. The about test
 * just starts AboutScreenActivity and scans its visible text through collect.
 */
package com.talnemex.androidtv.activity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.talnemex.activity.LauncherActivity
import com.talnemex.androidtv.screens.about.AboutScreenActivity
import com.talnemex.api.ServerUrl
import com.talnemex.app.TvApplication
import com.talnemex.leanback.R
import com.talnemex.utils.ConfigManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server
import java.net.URL

/** The help screens' content: the feedback form from the backend's config, the about screen's version from the build. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class, qualifiers = "w960dp-h540dp-television")
class FeedbackAndAboutTest {

    @Test
    fun feedbackLoadsTheFormThatTheConfigNames() {
        // Port 0 lets the server pick a free port; server.port() then returns the chosen one,
        // which is used both for ServerUrl and for the asserted URL prefix.
        val server = Server(Server.loadSeed(null), 60_000).apply { start(0) }
        try {
            ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
            // As the launcher starts, the config is loaded (LibraryInit).
            Robolectric.buildActivity(LauncherActivity::class.java).setup()
            // Up to 200 rounds of 25 ms, about 5 s. The main looper is drained each round so
            // posted work from the config load can run, and the loop ends early once the template
            // is non-empty.
            for (i in 0 until 200) {
                shadowOf(Looper.getMainLooper()).idle()
                if (ConfigManager.getInstance().config.feedbackUrlTemplate.isNotEmpty()) break
                Thread.sleep(25)
            }
            val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
            // The WebView is the first child of the R.id.webView container, not that view itself;
            // its shadow records the last URL passed to it.
            val url = shadowOf(activity.findViewById<ViewGroup>(R.id.webView).getChildAt(0) as WebView).lastLoadedUrl
            assertTrue(url, url.startsWith("http://127.0.0.1:${server.port()}/feedback/?hash="))
            // Fetches the URL over real HTTP from the local server, so the test checks that a form
            // is served and not only that the address matches.
            assertTrue(URL(url).readText().contains("<form"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aboutShowsTheBuildsVersion() {
        val activity = Robolectric.buildActivity(AboutScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val texts = mutableListOf<String>()
        collect(activity.window.decorView, texts)
        assertTrue(texts.toString(), texts.any { it.contains("Version 1.0") })
    }

    /**
     * Depth-first walk that gathers the text of every TextView; a view that is not VISIBLE is
     * skipped together with all its children, so hidden labels never count.
     */
    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) texts += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
