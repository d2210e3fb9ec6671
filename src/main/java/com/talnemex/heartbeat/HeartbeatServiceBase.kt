package com.talnemex.heartbeat

import com.talnemex.tv.player.IMediaPlayer
import com.talnemex.tv.states.AbstractMediaPlayerEventsListener
import com.talnemex.utils.LogTv
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * A player's watch session reported on a timer: [onStartWatchingStream] when playback starts, [onHeartBeat] every
 * [intervalMs] while it goes on, [onEndWatchingStream] once when it stops, is released, fails or completes. The
 * callbacks run in order on one background thread.
 */
abstract class HeartbeatServiceBase(private val intervalMs: Long) : AbstractMediaPlayerEventsListener() {
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private var beats: ScheduledFuture<*>? = null
    private var started = false

    @Volatile
    private var player: IMediaPlayer? = null

    protected abstract fun onStartWatchingStream()
    protected abstract fun onHeartBeat()
    protected abstract fun onEndWatchingStream()

    /** The attached player's position, or 0 without a player. */
    protected fun getPlaybackPositionMs(): Int = runCatching { player?.currentPosition }.getOrNull() ?: 0

    override fun onAttachMediaPlayer(player: IMediaPlayer?) {
        this.player = player
    }

    @Synchronized
    override fun onStart() {
        if (started) return
        started = true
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
        // The last beat reads the position before the player goes, then the session ends.
        executor.execute {
            runCatching { onHeartBeat() }
            onEndWatchingStream()
        }
    }
}
