/*
 * A Robolectric test, with the default application and no backend, that points ServerUrl at a
 * local port where it expects nothing to answer. It then opens the channels page and the
 * tournament tables and waits until their offline labels show.
 */
package com.talnemex.v3.fragment

import android.content.Intent
import android.view.View
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.activity.PageContainerActivity
import com.talnemex.api.ServerUrl
import com.talnemex.app.Page
import com.talnemex.smartphone.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Without the backend the channels page and the tournament tables show their offline labels (a class of its own: the offline state outlives a test). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneSportPagesOfflineTest {
    /**
     * Each pair becomes a string extra, and the page is the intent's action. idle() first runs the
     * main looper's pending work.
     */
    private fun open(page: String, vararg args: Pair<String, String>): PageContainerActivity {
        idle()
        val intent = Intent(RuntimeEnvironment.getApplication(), PageContainerActivity::class.java).setAction(page)
        args.forEach { (key, value) -> intent.putExtra(key, value) }
        return Robolectric.buildActivity(PageContainerActivity::class.java, intent).setup().get()
    }

    @Test
    fun withoutTheBackendTheChannelsAndTablesPagesShowTheOfflineLabel() {
        // The address is set before any page is opened, so every load made by this test goes to
        // it.
        ServerUrl.getInstance().value = "http://127.0.0.1:1/"
        val channels = open(Page.EPG)
        // Both tabs hold a view with the same offlineLabel id, so each is looked up under its own
        // tab's container.
        val labels = listOf(R.id.onAir, R.id.channels).map { channels.findViewById<View>(it).findViewById<View>(R.id.offlineLabel) }
        waitFor { labels.all { it.visibility == View.VISIBLE } }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), labels.map { it.visibility })

        val tables = open(Page.COMPETITION_TABLES, "competition_id" to "cp1", "stage_id" to "st2")
        waitFor { tables.findViewById<View>(R.id.offlineLabel).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, tables.findViewById<View>(R.id.offlineLabel).visibility)
        // While offline, the tables pager is hidden and only the label is shown.
        assertEquals(View.GONE, tables.findViewById<View>(R.id.pager).visibility)
    }
}
