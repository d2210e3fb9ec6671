/*
 * Records the playback position on each heartbeat, at the interval handed to the heartbeat base
 * class. When watching ends it reports the last recorded position for this item to the downloads
 * manager.
 */
package com.talnemex.offline

import com.talnemex.heartbeat.HeartbeatServiceBase

class LocalWatchProgressUpdater(
    private val downloadsManager: DownloadsManagerBase<*>,
    private val id: String
) : HeartbeatServiceBase(UPDATE_INTERVAL) {

    private var positionMs: Int? = null

    override fun onStartWatchingStream() = Unit

    /**
     * If no heartbeat fired before the stream ended, positionMs is still null and nothing is
     * reported.
     */
    override fun onEndWatchingStream() {
        positionMs?.let {
            downloadsManager.handleWatchCompleted(id, it)
        }
    }

    override fun onHeartBeat() {
        positionMs = getPlaybackPositionMs()
    }

    companion object {
        private const val UPDATE_INTERVAL = 1000L
    }
}
