/*
 * Drives one media player, or a DVB tuner when one can show the content, and reports what happens
 * through event channels that subclasses supply: status, tracks, buffering, bitrate, sizes and
 * seek changes. Playback starts only when both loaded content and a surface exist, so load and
 * onSurfaceCreated may come in either order. startPlayerInternal always tears down the previous
 * player and DVB session, tries DVB first and falls back to a new media player wired to an
 * internal listener. Seeks run one at a time: targets that arrive during a seek are queued and
 * issued from onSeekComplete. On teardown the last position and source id are kept, so loading the
 * same source again resumes there.
 */
package com.talnemex.eventbasedplayer

import android.media.AudioManager
import android.os.Build
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerBandwidth
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.libmediaplayercommon.base.player.DvbManager
import com.talnemex.tv.player.PlayerQOS
import com.talnemex.tv.player.PlayerTrackInfo
import com.talnemex.tv.player.TalneMexMediaPlayer
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import com.talnemex.tv.player.SurfaceAdapter
import com.talnemex.tv.player.SurfaceAdapterAbstract
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerPreferencesHelper
import com.talnemex.tv.player.PlayerUtils
import com.talnemex.tv.states.AbstractMediaPlayerEventsListener
import com.talnemex.tv.states.IMediaPlayerEventsListener
import com.talnemex.utils.LogTv
import com.talnemex.utils.lifecycle.LastStartedActivityLink
import kotlin.math.abs

/**
 * createMediaPlayer is called once per start of media playback; reloadStreamAndRestart runs on
 * error -3401, info -1400, DVB signal loss, or a DVB start outside DVB mode; doWhenCompleted runs
 * after completion or when a reused player is already complete.
 */
abstract class EventBasedPlayer(
    private val createMediaPlayer: () -> TalneMexMediaPlayer,
    private val reloadStreamAndRestart: () -> Unit,
    private val doWhenCompleted: () -> Unit = {},
) {
    // Holds the arguments of load, so play and onSurfaceCreated can start the same stream again.
    protected data class Content(
        val source: StreamSource,
        val dvbPosition: Int?,
        val autoplay: Boolean,
        val eventsListeners: List<IMediaPlayerEventsListener>,
    )

    // Each of these channels is only sent to from this class; status always goes through
    // onStatusChanged(status) so currentStatus stays in step.
    protected abstract val onContentChanged: PlayerEvent<Content?>
    protected abstract val onSurfaceSizeChanged: PlayerEvent<Size>
    protected abstract val onStatusChanged: PlayerEvent<PlaybackStatus>
    // onSeekComplete reads this to decide whether a finished seek target stays visible.
    private var currentStatus: PlaybackStatus = PlaybackStatus.IDLE

    protected abstract val onTracksChanged: PlayerEvent<List<PlayerTrackInfo>>
    protected abstract val onIsDvbModeChanged: PlayerEvent<Boolean>
    protected abstract val onTimedTextChanged: PlayerEvent<String?>
    protected abstract val onIsBufferingChanged: PlayerEvent<Boolean>
    protected abstract val onBufferLengthMsChanged: PlayerEvent<Int>
    protected abstract val onVideoSizeChanged: PlayerEvent<Size>
    protected abstract val onBitrateChanged: PlayerEvent<Int>
    protected abstract val onSelectedBitrateChanged: PlayerEvent<Int>
    protected abstract val onSeekChangedOrCompleted: PlayerEvent<Unit>

    // Stays null while DVB plays, because startPlayerInternal releases the media player before
    // trying DVB; set only at the end of startPlayerPlayback.
    var player: TalneMexMediaPlayer? = null
        private set

    private var content: Content? = null
    private var surface: SurfaceAdapterAbstract? = null

    private var isDvbMode = false
    // Last target handed to seekToAsync; getPlaybackPosition reports it until resume, autoplay
    // prepare, or a seek completing while not paused clears it.
    private var currentSeekPosition: Int? = null
    // Written by releasePlayerInternal together with lastPlayedId and read by load to resume the
    // same source.
    private var lastPlayedPosition: Int? = null
    private var lastPlayedId: String? = null

    /**
     * pending seek position - the position which is saved after an async seek call (pendingSeekPosition != null)
     * but not actually seeked. after a complete async seek (onSeekComplete) we move this position to the mediaplayer.
     * set to null as soon as it goes into the mediaplayer.
     */
    private var pendingSeekPosition: Int? = null
    // True from the first seekToAsync until onSeekComplete finds nothing queued; release also
    // clears it.
    private var seekInProgress = false
    // Set when play arrives during a seek; pause, a new seek or release cancel it.
    private var resumeWhenSeekCompleted = false

    // Runs on the calling thread, unlike play and pause, and always replaces the current player.
    fun load(
        source: StreamSource,
        dvbPosition: Int? = null,
        autoplay: Boolean = false,
        eventsListeners: List<IMediaPlayerEventsListener> = emptyList()
    ) {
        // Releasing first stores the current position in lastPlayedPosition before it is used
        // below.
        releasePlayerInternal()
        // The saved position applies only to the same source: stopping source "a" at 30000 ms and
        // loading "a" again sets a seek of 30000; loading "b" instead starts it with no seek.
        var seekPosition = lastPlayedPosition
        if (seekPosition != null) {
            if (lastPlayedId != source.id) {
                seekPosition = null
            }
            if (seekPosition != null) {
                source.setSeekPositionMs(seekPosition)
            }
        }
        val content = Content(source, dvbPosition, autoplay, eventsListeners)
        // Without a surface this only reports LOADING; the content stored next lets
        // onSurfaceCreated start it.
        startPlayerInternal(content)
        this.content = content
        onContentChanged.send(content)
    }

    // Tears down both the player and DVB and reports IDLE; onReleased clears content, so a later
    // play has nothing to restart.
    fun release() {
        ThreadUtils.runOnUiThread {
            releaseAndSetStatus(PlaybackStatus.IDLE)
        }
    }

    // PAUSED is reported only when a media player exists, so nothing is reported while DVB plays.
    fun pause() {
        LogTv.d(this, "pause")
        ThreadUtils.runOnUiThread {
            resumeWhenSeekCompleted = false
            player?.let {
                it.pauseAsync()
                onStatusChanged(PlaybackStatus.PAUSED)
            }
        }
    }

    // If there is neither a player nor a seek to wait for, a new player is built from the stored
    // content.
    fun play() {
        ThreadUtils.runOnUiThread {
            LogTv.d(this, "play")
            if (!resumeInternal()) {
                content?.let(::startPlayerInternal)
            }
        }
    }

    // Runs synchronously on the calling thread and returns whether anything was resumed or
    // started; comparing with true turns missing content into false.
    fun playIfContentLoaded() = resumeInternal() || content?.let {
        startPlayerInternal(it)
        true
    } == true

    // Only the latest target during a seek is kept: seekTo(10000), then seekTo(20000) and
    // seekTo(30000) before it completes, ends with 30000 issued from onSeekComplete. With no
    // player and no seek in flight, only the event is sent.
    fun seekTo(positionMs: Int) {
        ThreadUtils.runOnUiThread {
            if (seekInProgress) {
                pendingSeekPosition = positionMs
            } else {
                resumeWhenSeekCompleted = false
                player?.let {
                    seekInProgress = true
                    seekAsyncInternal(it, positionMs)
                }
            }
            onSeekChangedOrCompleted.send(Unit)
        }
    }

    // The stored preference is what startPlayerPlayback applies to later players; runs on the
    // calling thread.
    fun setBandwidth(bandwidth: PlayerBandwidth) {
        PlayerPreferencesHelper.setBandwidthValue(bandwidth.bitrate)
        player?.selectBandwidth(bandwidth.bitrate, PlayerPreferencesHelper.getBandwidthLimit())
        onSelectedBitrateChanged.send(bandwidth.bitrate)
    }

    /**
     * @param language has type, code and track name of the language to select
     */
    fun setLanguage(language: PlayerLanguage) {
        // Choosing audio also resets the subtitle default to the timed-text track whose name
        // equals the audio track's name.
        if (language.type == PlayerLanguage.Type.AUDIO) {
            val audioLanguage = language.code
            PlayerPreferencesHelper.setAudioTrackDefaultLanguage(audioLanguage)
            val subtitleLanguage = getSubtitlesDefaultByAudio(language.trackName)
            PlayerPreferencesHelper.setTimedTextTrackDefaultLanguage(subtitleLanguage)
            player?.selectLanguage(audioLanguage, subtitleLanguage)
            onTracksChanged()
        } else if (language.type == PlayerLanguage.Type.SUBTITLES) {
            // The stored audio preference is passed again so only the subtitles change.
            PlayerPreferencesHelper.setTimedTextTrackDefaultLanguage(language.code)
            player?.selectLanguage(
                PlayerPreferencesHelper.getAudioTrackDefaultLanguage(),
                language.code
            )
            onTracksChanged()
        }
    }

    // This is the start path when load ran before any surface existed.
    fun onSurfaceCreated(surface: SurfaceAdapterAbstract) {
        this.surface = surface
        content?.let { startPlayerInternal(it) }
    }

    fun onSurfaceSizeChanged(size: Size) {
        onSurfaceSizeChanged.send(size)
    }

    // Content and DVB are left in place, so a new surface restarts the same content; the 0x0 size
    // is reported to observers.
    fun onSurfaceDestroyed() {
        surface = null
        releasePlayerInternal()
        onSurfaceSizeChanged(Size(0, 0))
    }

    /**
     * @return channel language based by audio track name for subtitles
     * If language is undefined returns "und"
     */
    private fun getSubtitlesDefaultByAudio(trackName: String?): String =
        player?.tracks?.firstOrNull { it.isTimedTextTrack && it.name == trackName }?.language
            ?: "und"

    // Forwards player callbacks to this class; onRelease reports IDLE and clears content through
    // onReleased.
    private val mediaPlayerEventsListener = object : AbstractMediaPlayerEventsListener() {
        override fun onCompletion() = this@EventBasedPlayer.onCompleted()

        override fun onError(what: Int, extra: Int) {
            this@EventBasedPlayer.onError(what, extra)
        }

        override fun onInfo(what: Int, extra: Int) {
            this@EventBasedPlayer.onInfo(what, extra)
        }

        override fun onPrepared() = this@EventBasedPlayer.onPrepared()

        override fun onRelease() {
            super.onRelease()
            onReleased(PlaybackStatus.IDLE)
        }

        override fun onSeekComplete() = this@EventBasedPlayer.onSeekComplete()

        override fun onVideoSizeChanged(width: Int, height: Int) =
            this@EventBasedPlayer.onVideoSizeChanged(width, height)

    }

    // Registered with the DVB manager by startDvbPlayback.
    private val dvbCallback = object : DvbManager.DvbCallback {
        override fun onDvbStartPlay() = this@EventBasedPlayer.onDvbStartPlay()
        override fun onDvbSignalLost() = this@EventBasedPlayer.onDvbSignalLost()
    }

    // Forgetting the last position makes the next load of the same source start without a resume
    // seek.
    private fun onCompleted() {
        releaseAndSetStatus(PlaybackStatus.IDLE)
        lastPlayedPosition = null
        lastPlayedId = null
        doWhenCompleted()
    }

    // A DVB start while not in DVB mode, for example after release, goes through a stream reload.
    private fun onDvbStartPlay() {
        if (isDvbMode) {
            onStatusChanged(PlaybackStatus.PLAYING)
        } else {
            reloadStreamAndRestart()
        }
    }

    private fun onDvbSignalLost() {
        reloadStreamAndRestart()
    }


    // -3401 reloads the stream; every other error tears everything down and reports ERROR.
    private fun onError(what: Int, extra: Int) {
        LogTv.d(this, "onError $what $extra")
        if (what == PLAYER_ERROR_HTTP_401)
            reloadStreamAndRestart()
        else releaseAndSetStatus(PlaybackStatus.ERROR)
    }

    // Codes with no branch are only logged.
    private fun onInfo(what: Int, extra: Int) {
        LogTv.d(this, "onInfo $what $extra")
        // info codes reported by the media player
        when (what) {
            -1400 -> reloadStreamAndRestart()
            -1202 -> onStatusChanged(PlaybackStatus.PLAYING)
            -1107 -> onBufferLengthMsChanged.send(extra)
            -1105 -> onIsBufferingChanged.send(extra >= 0)
            -1101 -> onBitrateChanged.send(extra)
        }
    }

    // With autoplay, playback is resumed but no status is sent here; saved language preferences
    // are applied in both cases before tracks are published.
    private fun onPrepared() {
        if (content?.autoplay == true) {
            currentSeekPosition = null
            player?.resumeAsync()
        } else onStatusChanged(PlaybackStatus.PAUSED)
        player?.selectLanguage(
            PlayerPreferencesHelper.getAudioTrackDefaultLanguage(),
            PlayerPreferencesHelper.getTimedTextTrackDefaultLanguage(),
        )
        onTracksChanged()
    }

    // Clearing content here stops play from restarting released content; when DVB is available the
    // surface is recreated for the last started activity.
    private fun onReleased(status: PlaybackStatus) {
        content = null
        onStatusChanged(status)
        val dvbManager = DvbManager.getInstance()
        if (dvbManager.isAvailable) {
            surface?.recreateSurface(LastStartedActivityLink.getActivity())
        }
    }

    // A queued target is issued while seekInProgress stays true: seek 10000 in flight with 30000
    // queued issues 30000, and the next completion finds none and ends the seek. Otherwise a
    // resume requested mid-seek runs now; when not resuming and paused, currentSeekPosition stays
    // so the position shown is the target.
    private fun onSeekComplete() {
        val player = player ?: return
        val seekPos = pendingSeekPosition
        if (seekPos != null) {
            seekAsyncInternal(player, seekPos)
        } else {
            seekInProgress = false
            if (resumeWhenSeekCompleted) {
                resumeInternal()
            } else {
                if (currentStatus != PlaybackStatus.PAUSED) {
                    currentSeekPosition = null
                }
                onSeekChangedOrCompleted.send(Unit)
            }
        }
    }

    // The field is written before sending so observers reacting to the event already see the new
    // status through this class.
    protected fun onStatusChanged(status: PlaybackStatus) {
        currentStatus = status
        onStatusChanged.send(status)
    }

    protected fun onTracksChanged() {
        onTracksChanged.send(player?.tracks?.toList().orEmpty())
    }

    private fun onVideoSizeChanged(width: Int, height: Int) {
        onVideoSizeChanged.send(Size(width, height))
    }

    // The player goes first so its position is recorded before status and content are reset.
    private fun releaseAndSetStatus(status: PlaybackStatus) {
        releasePlayerInternal()
        releaseDvbInternal()
        onReleased(status)
    }

    private fun releaseDvbInternal() {
        if (isDvbMode) {
            DvbManager.getInstance().disconnect()
            setDvbMode(false)
        }
    }

    // Captures the resume position first: position 45000 with content source id "x" stores 45000
    // and "x"; no content or a negative position forgets both.
    private fun releasePlayerInternal() {
        player ?: return
        LogTv.d(this, "releasePlayerInternal: releasing player")
        val playerPosition = player?.currentPosition ?: -1
        if (content == null || playerPosition < 0) {
            lastPlayedPosition = null
            lastPlayedId = null
        } else {
            lastPlayedPosition = playerPosition
            lastPlayedId = content?.source?.id
        }
        // stop, reset and release each have their own runCatching, so one failing still lets the
        // next run.
        player?.let { mediaPlayer ->
            runCatching {
                if (mediaPlayer.isPlaying) mediaPlayer.stop()
            }.onFailure { LogTv.e(mediaPlayer, it) }
            runCatching {
                mediaPlayer.reset()
            }.onFailure { LogTv.e(mediaPlayer, it) }
            runCatching {
                mediaPlayer.release()
            }.onFailure { LogTv.e(mediaPlayer, it) }
        }
        pendingSeekPosition = null
        resumeWhenSeekCompleted = false
        unbindPlayerListeners()
        // Still has the player here, since the field is cleared only below.
        content?.eventsListeners?.forEach {
            player?.removeMediaPlayerEventsListener(it)
        }
        player = null
        // Observers receive empty or zero values, as the player field is already null.
        onTracksChanged()
        onBufferLengthMsChanged.send(0)
        seekInProgress = false
        onIsBufferingChanged.send(false)
        onTimedTextChanged.send(null)
        onVideoSizeChanged(0, 0)
    }

    // True means handled, either deferred until the seek completes or resumed at once; false only
    // when there is no player and no seek.
    private fun resumeInternal(): Boolean {
        if (seekInProgress) {
            resumeWhenSeekCompleted = true
            return true
        }
        currentSeekPosition = null
        return player?.let {
            it.resumeAsync()
            onStatusChanged(PlaybackStatus.PLAYING)
            true
        } ?: false
    }

    // Order: queued target, then last issued target, then player position, -1 with no player. A
    // queued seek to 30000 reports 30000 even while the player is at 12000.
    protected fun getPlaybackPosition(): Int =
        pendingSeekPosition ?: currentSeekPosition ?: player?.currentPosition ?: -1

    // duration 0 gives null; -1, also when there is no player, gives Live; other negatives give
    // Timeshift with absolute values, so position -5000 and duration -3600000 give Timeshift(5000,
    // 3600000, bufferLength); positive gives Vod.
    protected fun getProgress(position: Int, bufferLength: Int): PlayerProgress? {
        val duration = player?.duration ?: -1
        return when {
            duration == 0 -> null

            duration == -1 -> PlayerProgress.Live
            duration < 0 -> {
                val currentPosition = abs(position)
                val totalDuration = abs(duration)
                PlayerProgress.Timeshift(currentPosition, totalDuration, bufferLength)
            }

            else -> PlayerProgress.Vod(position, duration, bufferLength)
        }
    }

    // Clearing the queue after issuing stops onSeekComplete from sending the same target again.
    private fun seekAsyncInternal(player: TalneMexMediaPlayer, position: Int) {
        currentSeekPosition = position
        player.seekToAsync(position)
        pendingSeekPosition = null
    }

    private fun setDvbMode(dvbMode: Boolean) {
        isDvbMode = dvbMode
        onIsDvbModeChanged.send(dvbMode)
    }

    // Returns true only when DVB is available, the content has a dvbPosition, the signal is
    // present and the manager has content there; otherwise it stops DVB play when available and
    // returns false so the media player is used. connect runs before the signal check.
    private fun startDvbPlayback(content: Content, surface: SurfaceAdapterAbstract): Boolean {
        val dvbManager = DvbManager.getInstance()
        if (dvbManager.isAvailable) {
            val pos = content.dvbPosition
            if (pos != null) {
                dvbManager.connect(dvbCallback)
                if (!dvbManager.isSignalLost && dvbManager.hasContent(pos)) {
                    if (surface is SurfaceAdapter) {
                        // surface pixel format depends on the platform version
                        when {
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP -> {
                                surface.getHolder().setFormat(258)
                            }

                            // Versions above LOLLIPOP and below N leave the format unchanged.
                            Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ||
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                                surface.getHolder().setFormat(1)
                            }

                            else -> {}
                        }
                    }
                    setDvbMode(true)
                    DvbManager.getInstance().startPlay(pos)
                    return true
                }
            }
            dvbManager.stopPlay()
        }
        return false
    }

    // LOADING is reported even when there is no surface yet; the old player and DVB are always
    // released before either path starts.
    private fun startPlayerInternal(content: Content) {
        onStatusChanged(PlaybackStatus.LOADING)
        releasePlayerInternal()
        releaseDvbInternal()
        val surface = surface ?: return
        if (!startDvbPlayback(content, surface)) {
            startPlayerPlayback(content, surface)
        }
    }

    // createMediaPlayer may return a player that is already prepared: a fresh one gets the content
    // listeners, data source, async prepare and stored bandwidth, while a prepared one is
    // completed or resumed without being prepared again.
    private fun startPlayerPlayback(content: Content, surface: SurfaceAdapterAbstract) {
        createMediaPlayer().let { player ->
            player.setScreenOnWhilePlaying(true)
            surface.setToPlayer(player)
            LogTv.d(this, "player prepared=", player.isPrepared, ", status = ", currentStatus)
            player.setOnQOSListener(object : PlayerQOS.IMediaPlayerQOSListener {
                override fun onNotify(qos: PlayerQOS) {
                    onBufferLengthMsChanged.send(qos.mBufferLengthMsec)
                }
            })
            player.setOnTimedTextListener { _, text -> onTimedTextChanged.send(text) }
            player.addMediaPlayerEventsListener(mediaPlayerEventsListener)

            // Content listeners are added only here, yet releasePlayerInternal removes them from
            // any player.
            if (!player.isPrepared) {
                content.eventsListeners.forEach {
                    player.addMediaPlayerEventsListener(it)
                }
                PlayerUtils.onSpbPlayerCreated(player)
                player.setAudioStreamType(AudioManager.STREAM_MUSIC)
                player.setDataSource(content.source)
                player.prepareAsync()
                player.selectBandwidth(
                    PlayerPreferencesHelper.getBandwidthValue(),
                    PlayerPreferencesHelper.getBandwidthLimit()
                )
            } else {
                if (player.isComplete) {
                    doWhenCompleted()
                } else {
                    // Posted, so it runs after the player field below has been set.
                    ThreadUtils.postOnUiThread {
                        player.onSurfaceChanged()
                        if (!player.isPlaying) player.resumeAsync()
                        onStatusChanged(PlaybackStatus.PLAYING)
                        onTracksChanged()
                    }
                }
            }
            // Assigned only after wiring, so callbacks before this point see the previous value.
            this.player = player
        }
    }

    // Removes only the internal hooks; content listeners are removed in releasePlayerInternal.
    fun unbindPlayerListeners() {
        player?.let {
            it.setOnQOSListener(null)
            it.setOnTimedTextListener(null)
            it.removeMediaPlayerEventsListener(mediaPlayerEventsListener)
        }
    }

    companion object {
        /**
         * Compared with the what argument in onError.
         */
        private const val PLAYER_ERROR_HTTP_401 = -3401
    }
}
