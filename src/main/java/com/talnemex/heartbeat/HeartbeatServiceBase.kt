package com.talnemex.heartbeat

import com.talnemex.tv.player.IMediaPlayer
import com.talnemex.tv.states.AbstractMediaPlayerEventsListener
import com.talnemex.utils.LogTv
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * A player's watch session reported on a timer: [onStartWatchingStream] when playback starts, [onHeartBeat] every
 * [intervalMs] while it goes on, [onEndWatchingStream] once when it stops, is released, fails or completes. The
 * callbacks run in order on one background thread.
 */
abstract class HeartbeatServiceBase(private val intervalMs: Long) : AbstractMediaPlayerEventsListener() {
    // The thread ends once idle, so no thread is left per stream, and the same listener can start again on a new
    // player (a new surface) after a release.
    private val executor = ScheduledThreadPoolExecutor(1).apply {
        setKeepAliveTime(1, TimeUnit.SECONDS)
        allowCoreThreadTimeOut(true)
    }
    private var beats: ScheduledFuture<*>? = null
    private var started = false

    @Volatile
    private var player: IMediaPlayer? = null

    protected abstract fun onStartWatchingStream()
    protected abstract fun onHeartBeat()
    protected abstract fun onEndWatchingStream()

    /** Where the playback was when the session ended; the player may be gone after that. */
    @Volatile
    private var endPositionMs: Int? = null

    /** The attached player's position, or where it was when the session ended. */
    protected fun getPlaybackPositionMs(): Int =
        endPositionMs ?: runCatching { player?.currentPosition }.getOrNull() ?: 0

    override fun onAttachMediaPlayer(player: IMediaPlayer?) {
        this.player = player
    }

    @Synchronized
    override fun onStart() {
        if (started) return
        started = true
        endPositionMs = null
        executor.execute { onStartWatchingStream() }
        beats = executor.scheduleWithFixedDelay({ runCatching { onHeartBeat() }.onFailure { LogTv.e(this, it) } },
            intervalMs, intervalMs, TimeUnit.MILLISECONDS)
    }

    override fun onStop() = end()
    override fun onRelease() = end()
    override fun onCompletion() = end()
    override fun onError(what: Int, extra: Int) = end()

    @Synchronized
    private fun end() {
        if (!started) return
        started = false
        beats?.cancel(false)
        beats = null
        // The position is read now, while the player is there; the last beat and the end follow in order.
        endPositionMs = getPlaybackPositionMs()
        executor.execute {
            runCatching { onHeartBeat() }
            onEndWatchingStream()
        }
    }
}
