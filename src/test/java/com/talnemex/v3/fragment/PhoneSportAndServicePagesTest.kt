/*
 * Robolectric tests that open PageContainerActivity for one page, then poll the texts shown under
 * R.id.content until a test's predicate holds. They run against a local Server whose port
 * AppWithBackend writes into ServerUrl before the application starts. That server is one lazily
 * started instance shared by every test of the class and stopped once after all of them. Each test
 * checks what the seed data puts on the page and some navigation: a tap on an on-air item starts
 * PlayerScreenActivity, and the tables pager opens on the requested group.
 */
package com.talnemex.v3.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.newServer
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.activity.PageContainerActivity
import com.talnemex.api.ServerUrl
import com.talnemex.app.Page
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.R
import com.talnemex.v3.activity.PlayerScreenActivity
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.PageItem
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Date

/** The phone's channels, FAQ, featured products and competition pages in the page container, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port", application = PhoneSportAndServicePagesTest.AppWithBackend::class)
class PhoneSportAndServicePagesTest {
    /** The app started with the stand-in backend at its server_url, as build/start-phone.sh starts it. */
    class AppWithBackend : TvApplication() {
        /**
         * ServerUrl is set before super.onCreate so that the application's startup already sees
         * the local port. Reading server here is also what starts it, through the lazy delegate.
         */
        override fun onCreate() {
            ServerUrl.getInstance().value = "http://127.0.0.1:${server.port()}/"
            super.onCreate()
        }
    }

    companion object {
        /**
         * The delegate starts the server on first access, which is the first test's
         * AppWithBackend.onCreate. Every later test of the class reuses the same instance.
         */
        val server by lazy { newServer() }

        /**
         * JUnit needs AfterClass methods to be static, hence JvmStatic on the companion member;
         * the server is stopped once, after the class's last test.
         */
        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * args runs on a fresh Bundle, so callers write putSerializable or putString inside braces;
     * the default adds no extras.
     */
    private fun open(page: String, args: Bundle.() -> Unit = {}): Activity {
        // The app's init broadcast (the phone's page registry) is delivered first, as on a device.
        idle()
        // The page is named by the intent's action, and the built Bundle is added as its extras.
        val intent = Intent(RuntimeEnvironment.getApplication(), PageContainerActivity::class.java).setAction(page)
        intent.putExtras(Bundle().apply(args))
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views exist before the test looks them up.
        return Robolectric.buildActivity(PageContainerActivity::class.java, intent).setup().get()
    }

    /** What the page shows once done holds, or after 10 s. */
    private fun waitFor(activity: Activity, done: (List<String>) -> Boolean) = waitForTexts(activity.findViewById(R.id.content), done = done)

    /**
     * A built-in PageItem whose PageInfo holds the key in three of its four fields, passed as the
     * "item" extra by tests that need one.
     */
    private fun page(key: String) = PageItem.BuiltIn(PageItem.PageInfo(key, key, null, key))

    @Test
    fun theChannelsPageListsWhatIsOnAirAndTheChannels() {
        val activity = open(Page.EPG) { putSerializable("item", page(Page.EPG)) }
        // The grid is looked up inside the on-air tab, so its childCount counts only the on-air
        // items laid out.
        val onAir = activity.findViewById<View>(R.id.onAir).findViewById<RecyclerView>(R.id.grid)
        // The wait needs both the text "Kids" and three laid-out children, so the click below
        // never lands on a grid that is still filling.
        val shown = waitFor(activity) { it.contains("Kids") && onAir.childCount == 3 }
        assertTrue(shown.toString(), shown.containsAll(listOf("First", "Sport", "Kids")))
        // Only the pager's first two titles are compared.
        assertEquals(listOf("On air", "Channels"), (0..1).map { activity.findViewById<ViewPager>(R.id.pager).adapter!!.getPageTitle(it).toString() })

        // An event on air a channel, in the channels' order: the second is Sport's.
        assertEquals(3, onAir.childCount)
        // The second child is clicked, and the intent it starts must carry "ch2".
        onAir.getChildAt(1).performClick()
        // nextStartedActivity returns the most recent intent passed to startActivity and removes
        // it from the shadow's queue.
        val details = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PlayerScreenActivity::class.java.name, details.component!!.className)
        assertEquals("ch2", details.getStringExtra("id"))
    }

    @Test
    fun theFaqListsThePlatformsQuestionsUnderTheirSections() {
        // The FAQ page is opened with no extras at all.
        val shown = waitFor(open(Page.FAQ)) { "How do I pay?" in it }
        assertTrue(shown.toString(), shown.containsAll(listOf("How do I sign in?", "How do I pay?")))
        // Each question follows its section's title.
        assertEquals(listOf("Account", "How do I sign in?", "Payments", "How do I pay?"),
            shown.filter { it in listOf("Account", "How do I sign in?", "Payments", "How do I pay?") })
    }

    @Test
    fun theFeaturedProductsPageListsTheServersProducts() {
        val activity = open(Page.FEATURED_PRODUCTS) { putSerializable("item", page(Page.FEATURED_PRODUCTS)) }
        val shown = waitFor(activity) { "Premium" in it }
        assertTrue(shown.toString(), "Premium" in shown)
        // A GONE offline label, checked after the products appear, shows that the load reached the
        // server.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.offlineLabel).visibility)
    }

    @Test
    fun theCompetitionCalendarsShowTodaysBroadcastsAndMatches() {
        // Only a competition id is given, so the calendar comes from the server.
        val events = open(Page.COMPETITION_EVENTS) { putString("id", "cp1") }
        val shownEvents = waitFor(events) { "Football Live" in it }
        assertTrue(shownEvents.toString(), "Football Live" in shownEvents)
        val days = events.findViewById<ViewPager>(R.id.pager)
        // Three day pages, with the current one titled "Today".
        assertEquals(3, days.adapter!!.count)
        assertEquals("Today", days.adapter!!.getPageTitle(days.currentItem))

        val matches = open(Page.COMPETITION_MATCHES) { putString("id", "cp1") }
        val shownMatches = waitFor(matches) { shown -> shown.any { "Red Lions" in it } }
        assertTrue(shownMatches.toString(), shownMatches.any { "Red Lions" in it })
        // The matches calendar of the same competition has two pages.
        assertEquals(2, matches.findViewById<ViewPager>(R.id.pager).adapter!!.count)
    }

    @Test
    fun aCalendarDayWithoutChannelsShowsTheEmptyLabel() {
        // A calendar built in the test with one day, today, and an empty channel list. It is
        // passed as the "item" extra instead of an id.
        val info = CompetitionCalendarInfo("cp1", "City League", listOf(Day.fromTime(Date())), emptyList())
        val activity = open(Page.COMPETITION_EVENTS) { putSerializable("item", info) }
        // findViewById returns null until the label is in the hierarchy, so the safe call keeps
        // the wait polling instead of throwing.
        waitFor(activity) { activity.findViewById<View>(R.id.emptyStubLabel)?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyStubLabel).visibility)
    }

    @Test
    fun theTournamentTablesListTheirCompetitors() {
        // group_id "gB" selects the second of the stage's groups, so the pager opens on index 1.
        val groups = open(Page.COMPETITION_TABLES) {
            putString("competition_id", "cp1"); putString("stage_id", "st2"); putString("group_id", "gB")
        }
        val shownGroups = waitFor(groups) { "Gold Bears" in it }
        val pager = groups.findViewById<ViewPager>(R.id.pager)
        assertEquals(listOf("Group A", "Group B"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        // With titles "Group A" and "Group B", the index of "gB" is 1.
        assertEquals(1, pager.currentItem)
        assertTrue(shownGroups.toString(), shownGroups.containsAll(listOf("Green Foxes", "Gold Bears")))

        // Without a group_id, this page shows the single table of stage "st1".
        val single = open(Page.SINGLE_STAGE_TABLE) { putString("competition_id", "cp1"); putString("stage_id", "st1") }
        val shownTable = waitFor(single) { "Blue Eagles" in it }
        // The seed's table is expected to show both team names and the text "9".
        assertTrue(shownTable.toString(), shownTable.containsAll(listOf("Red Lions", "Blue Eagles", "9")))
    }
}
