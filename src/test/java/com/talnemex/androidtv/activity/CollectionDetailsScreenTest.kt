/*
 * Serves the seed data on a free port and points the app's server URL at it. It then opens
 * collection "c1" and idles the main looper until the item titles show. Next it moves the looper
 * clock on until the list fills most of the window.
 */
package com.talnemex.androidtv.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talnemex.api.ServerUrl
import com.talnemex.leanback.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server
import java.time.Duration

/** A collection's details list its items below its title and filter row, in a list as high as the screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class CollectionDetailsScreenTest {
    /**
     * Walks the tree depth-first; a hidden view drops its whole subtree.
     */
    private fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    @Test
    fun collectionShowsItsItems() {
        // Port 0 takes a free port, read back through port().
        val server = Server(Server.loadSeed(null), 60_000)
        server.start(0)
        try {
            ServerUrl.getInstance().value = "http://127.0.0.1:" + server.port() + "/"
            val intent = Intent(RuntimeEnvironment.getApplication(), CollectionDetailsActivity::class.java).putExtra("id", "c1")
            val screen = Robolectric.buildActivity(CollectionDetailsActivity::class.java, intent).setup().get()
            var shown = texts(screen.window.decorView)
            // Up to 200 tries 25 ms apart, about five seconds, each running due main-looper tasks
            // so loaded items can bind.
            for (i in 0 until 200) {
                if ("Night Train" in shown) break
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(25)
                shown = texts(screen.window.decorView)
            }
            assertTrue(shown.toString(), "Popular" in shown && "The Long Road" in shown && "Night Train" in shown)
            // the list is sized on its first layout and laid out again on a later frame
            val list = screen.findViewById<View>(R.id.list)
            val screenHeight = screen.window.decorView.height
            // Each try moves the looper clock 50 ms; a 540-pixel window needs a 405-pixel list
            // (integer division).
            for (i in 0 until 40) {
                if (list.height >= screenHeight * 3 / 4) break
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
            assertTrue("list ${list.height} of $screenHeight", list.height >= screenHeight * 3 / 4)
        } finally {
            // Runs even when an assertion fails, freeing the port.
            server.stop()
        }
    }
}
