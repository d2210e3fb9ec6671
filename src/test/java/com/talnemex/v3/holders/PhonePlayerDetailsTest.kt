package com.talnemex.v3.holders

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.PhoneTestSupport.app
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.phoneStart
import com.talnemex.PhoneTestSupport.row
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.useServer
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.activity.ExtraVideoActivity
import com.talnemex.androidtv.activity.PaymentFlowActivity
import com.talnemex.app.Page
import com.talnemex.cache.LastLoadedMovieDetailsCache
import com.talnemex.smartphone.R
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.v3.activity.PlayerScreenActivity
import com.talnemex.v3.items.ContentIdentity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import server.Server

/** What the phone player screen details tests share: the server, signed in, and the screen opened for a content. */
abstract class PhonePlayerDetailsBase {
    protected var server: Server? = null
    private var screen: ActivityController<PlayerScreenActivity>? = null

    @Before
    fun setUp() {
        server = startServer(signIn = true)
        EulaAcceptedPreference.set(true)
    }

    @After
    fun tearDown() {
        screen?.pause()?.stop()?.destroy()
        stop(server)
        // A movie's details are kept for the next test: they may be of a seed that a test changed.
        LastLoadedMovieDetailsCache.invalidate()
    }

    /** The player screen opened for [identity], as a content's page opens it; it is closed after the test. */
    protected fun open(identity: ContentIdentity): Activity =
        open(Intent(app, PlayerScreenActivity::class.java).setAction(Page.MAIN_PLAYER).putExtra("item", identity))

    protected fun open(intent: Intent): Activity = Robolectric.buildActivity(PlayerScreenActivity::class.java, intent)
        .also { screen = it }.setup().get()
}

/**
 * The phone player screen's details: a channel not bought lists its product with the pay button over its programme's
 * days (PlayerChannelDetailsHolder); a movie's details head its description and trailer, with no next episode.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhonePlayerDetailsTest : PhonePlayerDetailsBase() {
    @Test
    fun aChannelNotBoughtListsItsProductWhosePayButtonOpensThePaymentOverItsProgrammesDays() {
        val screen = open(ContentIdentity.channel("ch2"))
        waitForTexts(screen, "Premium", screen.getString(R.string.today))
        val pay = find(screen.findViewById(R.id.headerList)) { it.id == R.id.priceButton } as Button
        assertTrue(pay.isShown)
        pay.performClick()
        val payment = nextStarted()
        assertEquals(PaymentFlowActivity::class.java.name, payment.component!!.className)
        assertEquals("pr1", payment.getStringExtra("id"))
    }

    @Test
    fun aMoviesDetailsHeadTheirDescriptionAndTrailerAndShowNoNextEpisode() {
        val container = phoneStart()
        waitForTexts(container, "The Long Road")
        row(container, "The Long Road").performClick()
        val screen = open(nextStarted())
        waitForTexts(screen, "The Long Road: trailer", "A journey.")
        assertEquals(screen.getString(R.string.about), screen.findViewById<TextView>(R.id.descriptionHeader).text.toString())
        assertEquals(screen.getString(R.string.trailer), screen.findViewById<TextView>(R.id.trailersHeader).text.toString())
        assertFalse(screen.findViewById<View>(R.id.nextEpisodeTitle).isShown || screen.findViewById<View>(R.id.nextEpisodeSubtitle).isShown)
    }

    /** A description's own link stays a link to its address, beside the address it names in plain text. */
    @Test
    fun aMoviesDescriptionKeepsItsOwnLinkBesideTheAddressItNames() {
        stop(server)
        val seed = Server.loadSeed(null).apply {
            getAsJsonArray("movies")[0].asJsonObject.addProperty("description_html", "<p>A journey. <a href=\"http://127.0.0.1/road\">Behind the scenes</a>, or www.example.com</p>")
        }
        server = useServer(Server(seed, 60_000).also { it.start(0) }, signIn = true)
        LastLoadedMovieDetailsCache.invalidate()
        val container = phoneStart()
        waitForTexts(container, "The Long Road")
        row(container, "The Long Road").performClick()
        val screen = open(nextStarted())
        waitForTexts(screen.window.decorView) { shown -> shown.any { "Behind the scenes" in it } }
        val text = (find(screen.window.decorView) { it is TextView && "Behind the scenes" in it.text } as TextView).text as Spanned
        val links = text.getSpans(0, text.length, URLSpan::class.java).associate { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) to it.url }
        assertEquals("http://127.0.0.1/road", links["Behind the scenes"])
        assertEquals("http://www.example.com", links["www.example.com"])
    }
}

/**
 * A match's details (PlayerMatchDetailsHolder) list its highlights, and a tap plays one in the trailers' player. In its own
 * JVM: the match details cache keeps the Api (and so the server) of its first use.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhonePlayerMatchDetailsTest : PhonePlayerDetailsBase() {
    @Test
    fun aMatchListsItsHighlightsAndATapPlaysOne() {
        val screen = open(ContentIdentity.match("mt1"))
        waitForTexts(screen, "Derby: first half")
        var item = find(screen.window.decorView) { it is TextView && it.text.toString() == "Derby: first half" }!!
        while (!item.hasOnClickListeners()) item = item.parent as View
        item.performClick()
        assertEquals(ExtraVideoActivity::class.java.name, nextStarted().component!!.className)
    }
}
