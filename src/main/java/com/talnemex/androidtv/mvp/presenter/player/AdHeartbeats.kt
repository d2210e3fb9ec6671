package com.talnemex.androidtv.mvp.presenter.player

/**
 * When the ad web player last reported it is alive for a content (elapsedRealtime ms): while its
 * heartbeats are recent, the content's ads are not started again.
 */
object AdHeartbeats {
    private val timestamps = java.util.concurrent.ConcurrentHashMap<String, Long>()

    fun onHeartbeat(contentId: String, elapsedRealtimeMs: Long) {
        timestamps[contentId] = elapsedRealtimeMs
    }

    fun getTimestamp(contentId: String): Long? = timestamps[contentId]
}
