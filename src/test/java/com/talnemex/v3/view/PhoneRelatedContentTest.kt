package com.talnemex.v3.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.PhoneTestSupport.newServer
import com.talnemex.PhoneTestSupport.signOut
import com.talnemex.PhoneTestSupport.texts
import com.talnemex.PhoneTestSupport.useServer
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.cache.LastLoadedAllChannelsCache
import com.talnemex.cache.LastLoadedSeriesDetailsCache
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.WithId
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ItemWithSelection
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.RelatedContentPresenter
import com.talnemex.viewmodel.player.PlayerController
import com.talnemex.activity.PageContainerActivity
import com.talnemex.widgets.MinimizableLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The phone player's related content row against the stand-in server: RelatedContentView on the views it looks up under
 * the player's playerRoot, with a PlayerController and the RelatedContentPresenter, as PlayerScreenView and PlayerScreenPresenter join them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneRelatedContentTest {
    private lateinit var activity: FragmentActivity
    private lateinit var controller: PlayerController
    private val presenter = RelatedContentPresenter()
    private val clicked = mutableListOf<String>()

    @Before
    fun setUp() {
        useServer(server, reconnect = false, signIn = true)
        LastLoadedAllChannelsCache.invalidate()
        LastLoadedSeriesDetailsCache.invalidate()
        // The player layout, as PlayerView inflates it: PlayerScreenView hands its playerRoot to the row.
        val host = Robolectric.buildActivity(PageContainerActivity::class.java).setup().get()
        activity = host
        val container = MinimizableLayout(host)
        host.findViewById<ViewGroup>(android.R.id.content).addView(container)
        controller = PlayerView(host, container, RouterImpl(host)).getController()
        val view = RelatedContentView(
            activity.findViewById(R.id.playerRoot), controller,
            { clicked += "channel " + it.id }, { clicked += "event " + it.id }, { clicked += "episode " + it.id }
        )
        presenter.attachView(view)
        view.presenter = presenter
        // The toolbar's "recommended" item shows the row.
        controller.controls.toggleRelatedVisibility()
    }

    @After
    fun tearDown() {
        presenter.destroy()
        signOut()
    }

    companion object {
        /**
         * One server for the class's tests, left running: a request still on its way when a test ends would fail on a
         * stopped server, and the API client's circuit breaker would then refuse that endpoint to the next test.
         */
        private val server by lazy { newServer() }
    }

    private fun list() = activity.findViewById<RecyclerView>(R.id.relatedContentList)

    private fun play(id: String, type: PlayableContent.Type, parentId: String? = null) =
        presenter.onContentChanged(PlayableContent(id, type, title = null, parentId = parentId))

    /** The rows' texts, once done holds for them (up to 10 s). */
    private fun rows(done: (List<String>) -> Boolean): List<String> {
        var texts = emptyList<String>()
        waitFor { texts = (0 until list().childCount).map { texts(list().getChildAt(it)).joinToString(" ") }; done(texts) }
        return texts
    }

    private fun selected(row: Int) = list().getChildAt(row).findViewById<View>(R.id.selectionOverlay).visibility == View.VISIBLE

    @Test
    fun theRowListsTheServersChannelsCatchupsAndTheSeriesEpisodes() {
        play("ch2", PlayableContent.Type.CHANNEL)
        assertEquals(3, rows { it.size == 3 }.size)
        assertEquals(View.VISIBLE, list().visibility)
        assertEquals(listOf("ch1", "ch2", "ch3"), (list().adapter as DiffAdapter).items.map { ((it as ItemWithSelection<*>).item as WithId).id })
        assertEquals(listOf(false, true, false), (0 until 3).map { selected(it) })
        assertTrue(controller.content.relatedContentAvailable.get())

        // A catch-up lists its channel's recorded events, itself among them.
        val event = "ch1-" + SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() - 86_400_000)) + "-0"
        play(event, PlayableContent.Type.CATCHUP, parentId = "ch1")
        val titles = listOf("Morning News", "Documentary Hour", "Evening Talk")
        val catchups = rows { it.isNotEmpty() && it.all { row -> titles.any { title -> row.startsWith(title) } } }
        assertTrue(catchups.toString(), catchups.isNotEmpty() && catchups.all { row -> titles.any { title -> row.startsWith(title) } })
        assertEquals(event, (list().adapter as DiffAdapter).items.map { it as ItemWithSelection<*> }.single { it.selected }.let { (it.item as WithId).id })

        play("e2", PlayableContent.Type.EPISODE, parentId = "s1")
        val episodes = rows { it.any { row -> "Arrival" in row } }
        assertEquals(listOf("Arrival", "Neighbours", "Return"), episodes.map { it.substringBefore(" ") })
        assertEquals("Return", activity.findViewById<TextView>(R.id.nextEpisodeTitle).text.toString())
        assertTrue(controller.content.nextEpisodeAvailable.get())
    }

    @Test
    fun nextAndPreviousWrapAroundAndTapsOpenTheItem() {
        play("ch1", PlayableContent.Type.CHANNEL)
        rows { it.size == 3 }
        // Before the first channel is the last one; after it the second.
        controller.content.switchToPreviousContent()
        controller.content.switchToNextContent()
        list().getChildAt(2).performClick()
        assertEquals(listOf("channel ch3", "channel ch2", "channel ch3"), clicked)

        clicked.clear()
        play("e2", PlayableContent.Type.EPISODE, parentId = "s1")
        rows { it.any { row -> "Arrival" in row } }
        activity.findViewById<View>(R.id.nextEpisodeLayout).performClick()
        list().getChildAt(0).performClick()
        assertEquals(listOf("episode e3", "episode e1"), clicked)
    }

    @Test
    fun nothingRelatedClearsTheRowAndTheLastEpisodeHasNoNext() {
        play("e3", PlayableContent.Type.EPISODE, parentId = "s1")
        rows { it.size == 3 }
        assertFalse(controller.content.nextEpisodeAvailable.get())
        clicked.clear()
        controller.content.switchToNextContent()
        assertEquals(listOf("episode e1"), clicked)

        // An episode of a series the server does not know has no related content (its load fails); nor has a movie.
        play("e9", PlayableContent.Type.EPISODE, parentId = "s404")
        assertTrue(rows { it.isEmpty() }.isEmpty())
        assertFalse(controller.content.relatedContentAvailable.get())
        controller.content.switchToNextContent()
        assertEquals(listOf("episode e1"), clicked)
        play("e2", PlayableContent.Type.EPISODE, parentId = "s1")
        rows { it.size == 3 }
        assertTrue(controller.content.nextEpisodeAvailable.get())
        play("m1", PlayableContent.Type.MOVIE)
        assertTrue(rows { it.isEmpty() }.isEmpty())
        assertFalse(controller.content.relatedContentAvailable.get())
        assertFalse(controller.content.nextEpisodeAvailable.get())
    }
}
