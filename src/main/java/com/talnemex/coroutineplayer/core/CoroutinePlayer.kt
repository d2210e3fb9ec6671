/*
 * Plays one loaded source at a time. load stores the source and calls start, which runs only once
 * both a source and a surface are present: it builds a fresh media player, hooks its callbacks and
 * prepares it asynchronously, and onPrepared then seeks and plays or pauses. The fields content,
 * surface, player and prepared are shared by every path. releasePlayer writes the reached position
 * back into the source, so the next start resumes there. Status is both sent on a channel and
 * mirrored in a field, so state() and progress() can read it on demand whenever merged sources
 * re-evaluate.
 */
package com.talnemex.coroutineplayer.core

import com.talnemex.coroutineplayer.events.EventsChannel
import com.talnemex.coroutineplayer.events.EventsSource
import com.talnemex.coroutineplayer.events.IntervalEventsSource
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.eventbasedplayer.state.PlayerScaleWithSwitch
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.eventbasedplayer.state.PlayerStatus
import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import com.talnemex.tv.player.SurfaceAdapterAbstract
import com.talnemex.tv.player.TalneMexMediaPlayer
import com.talnemex.tv.states.IMediaPlayerEventsListener
import com.talnemex.utils.LogTv
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * A media player driven from coroutines: it plays the loaded source on the surface its [surfaceCallbacks] are given,
 * with the listeners loaded with it, and gives its status, its progress (read every [PROGRESS_INTERVAL_MS] and on
 * each seek) and the whole player state as event sources. A lost surface releases the media player; a new one plays
 * the source again from where it was.
 */
class CoroutinePlayer(
    private val onPlayerCreated: (TalneMexMediaPlayer) -> Unit,
    private val reloadStreamAndRestart: () -> Unit,
    private val doWhenCompleted: () -> Unit
) {
    /**
     * The source's seekPositionMs is written back by releasePlayer, so keeping this same Content
     * lets a later start resume from the saved position.
     */
    private class Content(val source: StreamSource, val autoPlay: Boolean, val listeners: List<IMediaPlayerEventsListener>)

    private var content: Content? = null
    private var surface: SurfaceAdapterAbstract? = null
    private var player: TalneMexMediaPlayer? = null
    /**
     * Guards the calls that need a prepared player: start, pause, seekTo and reading
     * currentPosition. It is reset to false whenever a player is created or released.
     */
    private var prepared = false

    private val status = EventsChannel(PlaybackStatus.IDLE)
    private val seeks = EventsChannel(Unit)
    private val videoSize = EventsChannel(Size(0, 0))
    private val scale = EventsChannel(PlayerScaleType.CENTER_INSIDE)
    private val ticks = IntervalEventsSource(PROGRESS_INTERVAL_MS, TimeUnit.MILLISECONDS)

    @Volatile
    private var currentStatus = PlaybackStatus.IDLE
    @Volatile
    private var currentVideoSize: Size? = null
    @Volatile
    private var currentScale = PlayerScaleType.CENTER_INSIDE

    val surfaceCallbacks = object : SurfaceCallbacks {
        override fun onSurfaceCreated(surface: SurfaceAdapterAbstract) {
            this@CoroutinePlayer.surface = surface
            // An existing player is kept. Without content, start only releases and returns.
            if (player == null) start()
        }

        override fun onSurfaceDestroyed() = this@CoroutinePlayer.onSurfaceDestroyed()

        override fun onAvailablePlayerOutputSizeChanged(size: Size) = Unit
    }

    /** Plays [source] (from its seek position) once a surface is there; [autoPlay] starts it when prepared. */
    fun load(source: StreamSource, autoPlay: Boolean, listeners: List<IMediaPlayerEventsListener>) {
        // Releasing before content is replaced saves the old player's position into the old
        // source, not into the new one.
        releasePlayer()
        content = Content(source, autoPlay, listeners)
        start()
    }

    fun play() {
        val player = player
        if (player != null && prepared) {
            player.start()
            setStatus(PlaybackStatus.PLAYING)
        } else if (player == null) {
            start()
        }
    }

    fun pause() {
        val player = player ?: return
        if (prepared) {
            player.pause()
            setStatus(PlaybackStatus.PAUSED)
        }
    }

    fun release() {
        releasePlayer()
        content = null
        setStatus(PlaybackStatus.IDLE)
    }

    /** The media player goes with its surface; the source stays, to go on from the same position. */
    fun onSurfaceDestroyed() {
        surface = null
        releasePlayer()
    }

    fun setScale(scaleType: PlayerScaleType) {
        currentScale = scaleType
        scale.send(scaleType)
    }

    /** Rewinding holds the playback; its end lets it go on. */
    fun playerRewindStart() = pause()

    fun playerRewindEnd() = play()

    fun playerSeek(positionMs: Int) {
        val player = player ?: return
        if (prepared) player.seekTo(positionMs)
        // Sent even when nothing was seeked, so observers still recompute progress.
        seeks.send(Unit)
    }

    fun observeStatus(): EventsSource<PlaybackStatus> = status

    fun observeProgress(): EventsSource<PlayerProgress?> = merged { progress() }

    fun observeState(): EventsSource<PlayerState> = merged { state() }

    private fun setStatus(value: PlaybackStatus) {
        currentStatus = value
        status.send(value)
    }

    private fun start() {
        // Guarantees that at most one media player is held, even when start is called twice.
        releasePlayer()
        val content = content ?: return
        // LOADING is set before the surface check, so a source loaded without a surface stays
        // LOADING until onSurfaceCreated calls start.
        setStatus(PlaybackStatus.LOADING)
        val surface = surface ?: return
        val player = TalneMexMediaPlayer()
        this.player = player
        prepared = false
        onPlayerCreated(player)
        // Each callback captures this player instance, and onPrepared compares it with the current
        // one to ignore a player that has since been replaced.
        player.setOnPreparedListener { onPrepared(player) }
        player.setOnCompletionListener { onCompleted() }
        player.setOnErrorListener { _, what, extra -> onError(what, extra) }
        player.setOnVideoSizeChangedListener { _, width, height ->
            currentVideoSize = Size(width, height)
            videoSize.send(Size(width, height))
        }
        player.setOnSeekCompleteListener { seeks.send(Unit) }
        content.listeners.forEach { player.addMediaPlayerEventsListener(it) }
        try {
            surface.setToPlayer(player)
            player.setScreenOnWhilePlaying(true)
            player.setDataSource(content.source.uri)
            player.prepareAsync()
        } catch (e: Exception) {
            LogTv.e(this, e)
            releasePlayer()
            setStatus(PlaybackStatus.ERROR)
        }
    }

    private fun onPrepared(player: TalneMexMediaPlayer) {
        if (player !== this.player) return
        prepared = true
        val content = content ?: return
        // Resumes the saved position. For example, a player released at 42000 ms leaves
        // seekPositionMs at 42000, and the next prepared player seeks there before playing.
        if (content.source.seekPositionMs > 0) player.seekTo(content.source.seekPositionMs)
        if (content.autoPlay) {
            player.start()
            setStatus(PlaybackStatus.PLAYING)
        } else {
            setStatus(PlaybackStatus.PAUSED)
        }
    }

    private fun onCompleted() {
        releasePlayer()
        content = null
        setStatus(PlaybackStatus.COMPLETED)
        doWhenCompleted()
    }

    private fun onError(what: Int, extra: Int): Boolean {
        LogTv.d(this, "onError $what $extra")
        // This code leads to reloadStreamAndRestart, and the current player is not released here;
        // any other error releases it and reports ERROR.
        if (what == PLAYER_ERROR_HTTP_401) {
            reloadStreamAndRestart()
        } else {
            releasePlayer()
            setStatus(PlaybackStatus.ERROR)
        }
        return true
    }

    /** Releases the media player, keeping the position it reached for the next start. */
    private fun releasePlayer() {
        val player = player ?: return
        this.player = null
        // Only a prepared player has a meaningful position. An unprepared release keeps the
        // earlier seek position, so a player lost while loading still resumes from the old point.
        if (prepared) content?.source?.seekPositionMs = player.currentPosition
        prepared = false
        // Each step is wrapped on its own, so one failing call does not skip reset or release.
        runCatching { if (player.isPlaying) player.stop() }
        runCatching { player.reset() }
        runCatching { player.release() }
    }

    private fun progress(): PlayerProgress? {
        // Null until prepared. A duration of zero or less is treated as live; otherwise position
        // and duration come straight from the player.
        val player = player?.takeIf { prepared } ?: return null
        val duration = player.duration
        return when {
            duration <= 0 -> PlayerProgress.Live
            else -> PlayerProgress.Vod(player.currentPosition, duration, 0)
        }
    }

    private fun state(): PlayerState {
        val scales = PlayerScaleType.values()
        // The switch target is the next scale in declaration order and wraps around. With three
        // values and the current one at ordinal 2, (2 + 1) % 3 gives ordinal 0.
        val scaleWithSwitch = PlayerScaleWithSwitch(currentScale, scales[(currentScale.ordinal + 1) % scales.size])
        return when (currentStatus) {
            PlaybackStatus.IDLE, PlaybackStatus.COMPLETED -> PlayerState.Idle()
            PlaybackStatus.ERROR -> PlayerState.Idle(causedByError = true)
            PlaybackStatus.LOADING -> PlayerState.Loading
            PlaybackStatus.PLAYING, PlaybackStatus.PAUSED -> {
                val progress = progress()
                val vod = progress as? PlayerProgress.Vod
                // For live progress, position and duration fall back to 0.
                val live = progress == PlayerProgress.Live
                val position = vod?.positionMs ?: 0
                val duration = vod?.durationMs ?: 0
                val playback: PlaybackState = if (currentStatus == PlaybackStatus.PAUSED) {
                    PlaybackState.PausedState(position, duration, live, 0, scaleWithSwitch, currentVideoSize)
                } else {
                    PlaybackState.PlayingState(position, duration, live, 0, scaleWithSwitch, currentVideoSize)
                }
                PlayerState.Active(PlayerStatus(playback, currentStatus == PlaybackStatus.PLAYING, scaleWithSwitch))
            }
        }
    }

    /** A source that gives [value] again on each player event and each progress tick. */
    private fun <T> merged(value: () -> T) = object : EventsSource<T> {
        // coroutineScope waits for all five children, so this returns only when cancelled. Only
        // status honours startWithPreviousEvent; the others call onNext only on later events.
        override suspend fun blockAndConsumeEachNext(startWithPreviousEvent: Boolean, onNext: (T) -> Unit) = coroutineScope {
            launch { status.blockAndConsumeEachNext(startWithPreviousEvent) { onNext(value()) } }
            launch { videoSize.blockAndConsumeEachNext { onNext(value()) } }
            launch { scale.blockAndConsumeEachNext { onNext(value()) } }
            launch { seeks.blockAndConsumeEachNext { onNext(value()) } }
            launch { ticks.blockAndConsumeEachNext { onNext(value()) } }
            Unit
        }

        // Computes the value at once and never suspends for an event.
        override suspend fun getLatestOrWaitForIt(): T = value()
    }

    companion object {
        private const val PROGRESS_INTERVAL_MS = 500L
        /**
         * Compared in onError to pick a stream reload over reporting ERROR.
         */
        private const val PLAYER_ERROR_HTTP_401 = -3401
    }
}
