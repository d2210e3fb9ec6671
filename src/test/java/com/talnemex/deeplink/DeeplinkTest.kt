/*
 * Feeds deep link strings to Deeplink.handle with a Router made by java.lang.reflect.Proxy that
 * records every call, then compares the recorded calls with the expected ones for channel, movie,
 * episode and unknown links. Each recorded call is the method name and its arguments joined by
 * spaces, so a single string pins down both the route and the flags.
 */
package com.talnemex.deeplink

import android.net.Uri
import com.talnemex.difflist.WithIdAndSlug
import com.talnemex.v3.navigation.Router
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** Deep links reach the Router call of their route in Deeplink. */
@RunWith(RobolectricTestRunner::class)
class DeeplinkTest {

    /** Each Router call is recorded as its name and arguments (an id-and-slug as its id). */
    private fun route(link: String): List<String> {
        val calls = mutableListOf<String>()
        // The handler returns null for every Router method. That suits methods returning void or
        // an object, but a Router method with a primitive result would throw when it is called
        // through the proxy.
        val router = Proxy.newProxyInstance(Router::class.java.classLoader, arrayOf(Router::class.java)) { _, method, args ->
            calls += (listOf(method.name) + args.orEmpty().map { if (it is WithIdAndSlug) it.id else "$it" }).joinToString(" ")
            null
        } as Router
        Deeplink.handle(Uri.parse(link), router)
        return calls
    }

    @Test
    fun channelLinkOpensTheChannel() {
        // The link sets without_task_stack, and the last argument is true.
        assertEquals(listOf("showChannelDetails 12 true"), route("talnemex://channels/12?without_task_stack=true"))
        // With autoplay the route becomes showContent with a ContentIdentity, and the flag is
        // false because without_task_stack is absent.
        assertEquals(listOf("showContent ContentIdentity(id=12, type=CHANNEL) false"), route("talnemex://channels/12?autoplay=true"))
    }

    @Test
    fun movieLinkOpensTheMovie() {
        // An https link with the movies path reaches the same details route as the app scheme.
        assertEquals(listOf("showMovieDetails 7 null null false"), route("https://127.0.0.1/movies/7"))
        assertEquals(listOf("showContent ContentIdentity(id=7, type=MOVIE) false"), route("talnemex://movies/7?autoplay=true"))
    }

    @Test
    fun episodeLinkKeepsItsStackFlag() {
        // The true from without_task_stack comes through as the last argument.
        assertEquals(listOf("showSeriesDetailsByEpisodeId 5 false true"), route("talnemex://episodes/5?without_task_stack=true"))
    }

    @Test
    fun unknownLinkTakesTheDefaultRoute() {
        // A path that matches no route still produces exactly one call, showHome.
        assertEquals(listOf("showHome"), route("talnemex://nothing/here/at/all"))
    }
}
