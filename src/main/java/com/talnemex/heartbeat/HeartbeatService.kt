package com.talnemex.heartbeat

import com.talnemex.utils.LogTv
import java.net.HttpURLConnection
import java.net.URL

/**
 * Reports a stream's watching to the heartbeat address its stream names: a request at the start, every interval
 * and at the end, each with the playback position and the time since the start.
 */
class HeartbeatService private constructor(private val url: String, intervalMs: Long) : HeartbeatServiceBase(intervalMs) {
    private var startedAt = 0L

    override fun onStartWatchingStream() {
        startedAt = System.currentTimeMillis()
        send("start")
    }

    override fun onHeartBeat() = send("beat")

    override fun onEndWatchingStream() = send("end")

    private fun send(event: String) {
        val separator = if (url.contains('?')) '&' else '?'
        val address = "$url${separator}event=$event&position=${getPlaybackPositionMs()}" +
                "&timestamp=${System.currentTimeMillis() - startedAt}"
        runCatching {
            val connection = URL(address).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.responseCode
            } finally {
                connection.disconnect()
            }
        }.onFailure { LogTv.e(this, it) }
    }

    companion object {
        private const val TIMEOUT_MS = 10_000

        /** A heartbeat for the stream, or null when it names no address or no positive interval. */
        @JvmStatic
        fun createIfValid(url: String?, intervalMs: Long?): HeartbeatService? =
            if (url.isNullOrBlank() || intervalMs == null || intervalMs <= 0) null else HeartbeatService(url, intervalMs)
    }
}
