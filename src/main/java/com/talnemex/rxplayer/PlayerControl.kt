package com.talnemex.rxplayer

import android.media.MediaPlayer
import com.talnemex.eventbasedplayer.state.Bandwidth
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.eventbasedplayer.state.VideoSize
import com.talnemex.libmediaplayercommon.base.player.PlayerItem
import com.talnemex.tv.player.IMediaPlayer
import com.talnemex.tv.player.PlayerSurface
import com.talnemex.utils.Log
import com.talnemex.v3.items.PlayerMetadata
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject
import tv.app.player.extras.model.PlayerExtra
import java.util.concurrent.TimeUnit

/**
 * Drives one player at a time for a screen and reports its status and progress as rx streams.
 *
 * @param createPlayer gives the player to open the next item with
 * @param onPlaybackError called when the player fails to play the stream
 * @param onStreamExpired called when the server refused the stream (e.g. an expired URL), so a
 * fresh URL can be loaded and handed over with [updateStreamUrl]
 * @param onPlaybackCompleted called when a (non-live) media played to its end
 */
class PlayerControl(
    private val createPlayer: () -> IMediaPlayer,
    private val onPlaybackError: () -> Unit,
    private val onStreamExpired: () -> Unit,
    private val onPlaybackCompleted: () -> Unit
) {
    var currentPlayer: IMediaPlayer? = null
        private set
    var currentItem: PlayerItem? = null
        private set
    var metadata: PlayerMetadata? = null
        private set
    var extras: List<PlayerExtra> = emptyList()
        private set

    private var surface: PlayerSurface? = null
    private var prepared = false
    private var playWhenReady = true
    private var isLive = false
    private var stalled = false
    private var lastPositionMs: Int? = null
    private var progressSubscription: Subscription? = null

    private val statusSubject = BehaviorSubject.create(PlaybackStatus.IDLE)
    private val stateSubject = BehaviorSubject.create<PlaybackState>(PlaybackState.Idle)
    private val videoSizeSubject = BehaviorSubject.create(Size(0, 0))
    private val selectedBandwidthSubject = BehaviorSubject.create<Bandwidth?>(null as Bandwidth?)
    private val selectedLanguageSubject = BehaviorSubject.create<PlayerLanguage?>(null as PlayerLanguage?)

    fun observePlaybackStatus(): Observable<PlaybackStatus> = statusSubject.distinctUntilChanged()

    fun observePlaybackState(): Observable<PlaybackState> = stateSubject.distinctUntilChanged()

    /** The state with a position, for seeking; null until a media is open. */
    fun observeProgress(): Observable<PlaybackState?> =
        stateSubject.map { it as? PlaybackState.Playing as PlaybackState? }

    fun observeVideoSize(): Observable<VideoSize> = videoSizeSubject.distinctUntilChanged()

    /**
     * Opens [item]. [preserveTrickPlay] keeps the paused state across a reopen of the same
     * content (the position is kept by the item's start position).
     */
    fun play(
        item: PlayerItem,
        metadata: PlayerMetadata? = null,
        preserveTrickPlay: Boolean = false,
        extras: List<PlayerExtra> = emptyList()
    ) {
        val keepPaused = preserveTrickPlay && currentItem?.contentId == item.contentId &&
            statusSubject.value == PlaybackStatus.PAUSED
        stopPlayer()
        this.metadata = metadata
        this.extras = extras
        currentItem = item
        playWhenReady = !keepPaused
        open(item, item.startPosition.toInt())
    }

    /** Goes on playing the current media from the same position with a new [url]. */
    fun updateStreamUrl(url: String) {
        val item = currentItem ?: return
        val position = currentPlayer?.takeIf { prepared }?.currentPosition ?: lastPositionMs ?: item.startPosition.toInt()
        val newItem = PlayerItem(url, position.toLong(), item.sessionId, item.contentId).apply {
            drm = item.drm
            subtitles = item.subtitles
        }
        stopPlayer()
        currentItem = newItem
        open(newItem, position)
    }

    fun setSurface(surface: PlayerSurface?) {
        this.surface = surface
        val player = currentPlayer
        if (surface != null && player != null) surface.setToPlayer(player)
    }

    fun setVideoSize(size: VideoSize) = videoSizeSubject.onNext(size)

    fun selectBandwidth(bandwidth: Bandwidth) = selectedBandwidthSubject.onNext(bandwidth)

    /** Plays the audio or subtitle track [language] names, by its index in the platform player's tracks. */
    fun selectLanguage(language: PlayerLanguage) {
        selectedLanguageSubject.onNext(language)
        runCatching { (currentPlayer as? MediaPlayer)?.selectTrack(language.index) }
    }

    fun pause() {
        playWhenReady = false
        val player = currentPlayer ?: return
        if (prepared && player.isPlaying) {
            player.pause()
            statusSubject.onNext(PlaybackStatus.PAUSED)
            publishPosition()
        }
    }

    fun play() = resume()

    fun resume() {
        playWhenReady = true
        val player = currentPlayer ?: return
        if (prepared && !player.isPlaying) {
            player.start()
            statusSubject.onNext(PlaybackStatus.PLAYING)
            publishPosition()
        }
    }

    fun seekTo(positionMs: Int) {
        val player = currentPlayer ?: return
        if (prepared && !isLive) {
            player.seekTo(positionMs.coerceAtLeast(0))
            publishPosition()
        }
    }

    /** Stops the current media; the player stays for the next one. */
    fun stop() {
        stopPlayer()
        currentItem = null
        publishIdle(PlaybackStatus.IDLE)
    }

    /** Stops and releases the player. */
    fun release() {
        stopPlayer()
        currentPlayer?.release()
        currentPlayer = null
        currentItem = null
        publishIdle(PlaybackStatus.IDLE)
    }

    /** Hands the running player over (to background playback): this control forgets it without stopping it. */
    fun detachPlayer(): IMediaPlayer? {
        val player = currentPlayer
        progressSubscription?.unsubscribe()
        currentPlayer = null
        currentItem = null
        prepared = false
        publishIdle(PlaybackStatus.IDLE)
        return player
    }

    private fun open(item: PlayerItem, startPositionMs: Int) {
        val url = item.url
        if (url.isNullOrEmpty()) {
            publishIdle(PlaybackStatus.ERROR)
            onPlaybackError()
            return
        }
        val player = currentPlayer ?: createPlayer().also { currentPlayer = it }
        prepared = false
        stalled = false
        lastPositionMs = null
        statusSubject.onNext(PlaybackStatus.LOADING)
        stateSubject.onNext(PlaybackState.Buffering)
        try {
            player.reset()
            player.setOnPreparedListener { onPrepared(it, startPositionMs) }
            player.setOnCompletionListener { onCompleted() }
            player.setOnErrorListener { _, what, extra -> onError(what, extra) }
            player.setOnInfoListener { _, what, _ -> onInfo(what) }
            player.setOnVideoSizeChangedListener { _, width, height -> videoSizeSubject.onNext(Size(width, height)) }
            surface?.setToPlayer(player)
            player.setDataSource(url)
            player.prepareAsync()
        } catch (e: Exception) {
            Log.e(this, "failed to open $url", e)
            publishIdle(PlaybackStatus.ERROR)
            onPlaybackError()
        }
    }

    private fun onPrepared(player: IMediaPlayer, startPositionMs: Int) {
        prepared = true
        isLive = player.duration <= 0
        if (startPositionMs > 0 && !isLive) player.seekTo(startPositionMs)
        if (playWhenReady) {
            player.start()
            statusSubject.onNext(PlaybackStatus.PLAYING)
        } else {
            statusSubject.onNext(PlaybackStatus.PAUSED)
        }
        publishPosition()
        progressSubscription?.unsubscribe()
        progressSubscription = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe({ publishPosition() }, { Log.e(this, "progress", it) })
    }

    private fun onCompleted() {
        if (isLive) return
        progressSubscription?.unsubscribe()
        statusSubject.onNext(PlaybackStatus.COMPLETED)
        onPlaybackCompleted()
    }

    /** A stall to buffer shows as buffering until the player goes on (the position is published again then). */
    private fun onInfo(what: Int): Boolean {
        when (what) {
            MEDIA_INFO_BUFFERING_START -> if (prepared) {
                stalled = true
                stateSubject.onNext(PlaybackState.Buffering)
            }
            MEDIA_INFO_BUFFERING_END -> {
                stalled = false
                publishPosition()
            }
        }
        return false
    }

    /** HTTP 403/410 from the stream server: the URL has expired. */
    private fun onError(what: Int, extra: Int): Boolean {
        Log.w(this, "player error what=$what extra=$extra")
        stopPlayer()
        publishIdle(PlaybackStatus.ERROR)
        if (extra == ERROR_FORBIDDEN || extra == ERROR_GONE) onStreamExpired() else onPlaybackError()
        return true
    }

    private fun publishPosition() {
        val player = currentPlayer ?: return
        if (!prepared || stalled) return
        val position = player.currentPosition
        lastPositionMs = position
        val duration = if (isLive) 0 else player.duration
        stateSubject.onNext(
            if (player.isPlaying) PlaybackState.PlayingState(position, duration, isLive)
            else PlaybackState.PausedState(position, duration, isLive)
        )
    }

    private fun publishIdle(status: PlaybackStatus) {
        statusSubject.onNext(status)
        stateSubject.onNext(PlaybackState.Idle)
    }

    private fun stopPlayer() {
        progressSubscription?.unsubscribe()
        progressSubscription = null
        val player = currentPlayer
        if (player != null && prepared) {
            try {
                player.stop()
            } catch (e: IllegalStateException) {
                Log.w(this, "stop in a wrong state")
            }
        }
        prepared = false
        stalled = false
    }

    private companion object {
        const val MEDIA_INFO_BUFFERING_START = 701
        const val MEDIA_INFO_BUFFERING_END = 702
        const val ERROR_FORBIDDEN = -403
        const val ERROR_GONE = -410
    }
}
