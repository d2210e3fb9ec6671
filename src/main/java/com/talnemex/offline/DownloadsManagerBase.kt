package com.talnemex.offline

import com.talnemex.tv.states.IMediaPlayerEventsListener

/** Downloads of [T]: keeps the watch position of the downloaded content that a player plays. */
abstract class DownloadsManagerBase<T> {
    /** Keeps the position where the watching of the download [id] ended. */
    abstract fun handleWatchCompleted(id: String, positionMs: Int)

    /** A player listener that keeps the watch position of the download [id]. */
    fun createPlayerEventsListener(id: String): IMediaPlayerEventsListener = LocalWatchProgressUpdater(this, id)
}
