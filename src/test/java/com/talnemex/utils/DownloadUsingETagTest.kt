/*
 * Checks DownloadUsingETag against a local HTTP server. The server answers 304 when a request's
 * If-None-Match holds the tag it issued, and otherwise sends a 200 body carrying that tag. It
 * records the header of each request, so the test can check what each of the three downloads sent.
 */
package com.talnemex.utils

import com.sun.net.httpserver.HttpServer
import com.talnemex.app.TvApplication
import com.talnemex.utils.http.ETags
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A download keeps the ETag of a full answer and asks with it next time, unless a reload is forced. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class DownloadUsingETagTest {
    private lateinit var http: HttpServer
    /**
     * Holds one entry per request to /feed, in arrival order, with null where no If-None-Match was
     * sent. The final assertion compares the whole list.
     */
    private val ifNoneMatch = mutableListOf<String?>()

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which the test reads back from http.address
        // when it builds the URL.
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/feed") { exchange ->
            val tag = exchange.requestHeaders.getFirst("If-None-Match")
            ifNoneMatch += tag
            // Only an exact match, quotes included, gets the 304.
            if (tag == "\"v1\"") {
                // A length of -1 sends no response body.
                exchange.sendResponseHeaders(304, -1)
            } else {
                val body = "hello".toByteArray()
                exchange.responseHeaders.add("ETag", "\"v1\"")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            }
            exchange.close()
        }
        http.start()
    }

    @After
    fun tearDown() {
        http.stop(0)
    }

    @Test
    fun theETagOfAFullAnswerIsSentBackUnlessAReloadIsForced() {
        val url = "http://127.0.0.1:${http.address.port}/feed"
        // No tag is stored yet, so this request goes out without If-None-Match, and the 200's ETag
        // is then stored for the URL.
        DownloadUsingETag(url, 0, 0).run()
        assertEquals("\"v1\"", ETags.Get().getTag(url))

        DownloadUsingETag(url, 0, 0).run()
        // The not-modified answer leaves the stored tag as it was.
        assertEquals("\"v1\"", ETags.Get().getTag(url))

        // The fourth argument forces a reload: the last expected null shows that the stored tag
        // was not sent.
        DownloadUsingETag(url, 0, 0, true).run()
        assertEquals(listOf(null, "\"v1\"", null), ifNoneMatch)
    }
}
