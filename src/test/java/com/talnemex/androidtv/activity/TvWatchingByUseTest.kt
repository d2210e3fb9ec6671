/*
 * Runs the TV launcher and the movie details screen as the signed-in seeded user against a fresh
 * local server, with the profile cache invalidated at setup. The first test saves watch progress
 * through the API before the launcher starts. It then searches the main page's views for the list
 * whose adapter holds a continue-watching segment and scrolls that row into view to read its
 * cards' texts. The second test opens an adult movie and answers no, then switches profile with F2
 * and answers yes. After each answer it checks which activity, if any, was started.
 */
package com.talnemex.androidtv.activity

import android.view.KeyEvent
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.PhoneTestSupport.app
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.newServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.texts
import com.talnemex.PhoneTestSupport.useServer
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.TvTestSupport.key
import com.talnemex.TvTestSupport.opened
import com.talnemex.TvTestSupport.press
import com.talnemex.TvTestSupport.pressText
import com.talnemex.TvTestSupport.tvStart
import com.talnemex.TvTestSupport.waitForValue
import com.talnemex.androidtv.screens.adultCheck.AdultCheckActivity
import com.talnemex.api.ApiUser
import com.talnemex.cache.ProfileCache
import com.talnemex.difflist.DiffAdapter
import com.talnemex.leanback.R
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ShortSegmentItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Server

/** On the TV by the remote, signed in as the seeded user: continue watching on the main page, an adult movie's details. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvWatchingByUseTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        server = useServer(newServer(), signIn = true)
        // Invalidated after signing in, so profile data is read anew during this test.
        ProfileCache.invalidate()
    }

    @After
    fun tearDown() = stop(server)

    @Test
    fun continueWatchingOnTheMainPageListsTheMovieAndTheEpisode() {
        // As the player saves them: PUT .../movies/m1, PUT .../episodes/e3.
        ApiUser().saveWatchProgress("movies", "m1", 900, 5400).toBlocking().value()
        // Both items are saved before tvStart, so the main page loads with them already in the
        // list.
        ApiUser().saveWatchProgress("episodes", "e3", 600, 2800).toBlocking().value()
        val main = tvStart()
        // Index of the first adapter item that is a continue-watching segment, or -1 when there is
        // none, which the search below treats as no match.
        fun DiffAdapter.row() = (0 until itemCount).indexOfFirst { (getItem(it) as? ShortSegmentItem)?.type == ShortSegmentItem.Type.CONTINUE_WATCHING }
        val blocks = waitForValue("continue watching row") {
            // The page may hold several RecyclerViews. Only the one whose DiffAdapter contains the
            // segment is taken, and the search is retried until it appears.
            find(main.findViewById(R.id.content)) { it is RecyclerView && (it.adapter as? DiffAdapter)?.row()?.let { row -> row >= 0 } == true } as RecyclerView?
        }
        val row = (blocks.adapter as DiffAdapter).row()
        // Scrolled first, since a view holder exists only for a position that is laid out. The
        // wait then retries until the row's texts include both titles.
        blocks.scrollToPosition(row)
        val shown = waitForValue("the row's cards") {
            blocks.findViewHolderForAdapterPosition(row)?.itemView?.let { texts(it) }?.takeIf { it.containsAll(listOf("The Long Road", "Return")) }
        }
        assertTrue(shown.toString(), "Continue watching" in shown)
    }

    @Test
    fun adultMovieDetailsOfferPlayWhichAsksNoKeepsItYesPlaysIt() {
        // The adult movie's card in the main page's "Popular" row.
        pressText(tvStart(), "Velvet Hours")
        val details = opened(MovieDetailsActivity::class.java)
        val play = details.findViewById<Button>(R.id.watch)
        fun playOffered() = play.isShown && play.text.toString() == details.getString(R.string.play)
        // The button must be both shown and labelled Play before it is pressed.
        assertTrue("Play offered", waitFor { playOffered() })

        press(details, play)
        val no = opened(AdultCheckActivity::class.java)
        pressText(no, no.getString(R.string.no))
        assertTrue(no.isFinishing)
        // After no, the Play button is hidden, and a null nextStartedActivity shows that the
        // player was not launched.
        assertTrue("Play goes after no", waitFor { !play.isShown })
        assertNull("nothing plays", shadowOf(app).nextStartedActivity)

        // The other profile (its key, F2) has not answered: Play asks again, and yes plays the movie.
        key(details, KeyEvent.KEYCODE_F2)
        // The other profile gets Play offered again, because the earlier no does not hold for it.
        assertTrue("Play offered to the other profile", waitFor { playOffered() })
        press(details, play)
        val yes = opened(AdultCheckActivity::class.java)
        pressText(yes, yes.getString(R.string.yes))
        val player = waitForValue("the player") { shadowOf(app).nextStartedActivity }
        // The started intent must name PlayerScreenActivity and carry the movie's identity under
        // "item".
        assertEquals(PlayerScreenActivity::class.java.name, player.component!!.className)
        assertEquals(ContentIdentity.movie("m3"), player.getSerializableExtra("item"))
        // Runs the main looper's pending work once the player intent has been checked.
        idle()
    }
}
