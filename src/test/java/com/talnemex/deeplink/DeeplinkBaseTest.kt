package com.talnemex.deeplink

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Deep links reach the router call of their route, with Deeplink's channel and movie patterns. */
@RunWith(RobolectricTestRunner::class)
class DeeplinkBaseTest {

    private class RecordingRouter {
        val calls = mutableListOf<String>()
    }

    private val deeplink = object : DeeplinkBase<RecordingRouter>() {
        init {
            val autoplay = listOf("autoplay" to "true")
            addDefaultRoute { r, _ -> r.calls += "home" }
            addRouteWithParams("channels/{id}", { r, a -> r.calls += "content channel ${a.getString("id")}" }, autoplay)
            addRoute("channels/{id}") { r, a -> r.calls += "channel ${a.getString("id")} ${a.getString("without_task_stack")}" }
            addRouteWithParams("movies/{id}", { r, a -> r.calls += "content movie ${a.getString("id")}" }, autoplay)
            addRoute("movies/{id}") { r, a -> r.calls += "movie ${a.getString("id")}" }
        }
    }

    private fun route(link: String) = RecordingRouter().also { deeplink.handle(Uri.parse(link), it) }.calls

    @Test
    fun channelLinkOpensTheChannel() {
        assertEquals(listOf("channel 12 true"), route("talnemex://channels/12?without_task_stack=true"))
        assertEquals(listOf("content channel 12"), route("talnemex://channels/12?autoplay=true"))
    }

    @Test
    fun movieLinkOpensTheMovie() {
        assertEquals(listOf("movie 7"), route("https://example.org/movies/7"))
        assertEquals(listOf("content movie 7"), route("talnemex://movies/7?autoplay=true"))
    }

    @Test
    fun unknownLinkTakesTheDefaultRoute() {
        assertEquals(listOf("home"), route("talnemex://nothing/here/at/all"))
    }
}
