/*
 * Connects the player to a media session, so remote controls and the system's media UI can drive
 * it. Incoming session commands go to the injected callbacks, and seeks go straight to the player.
 * Subclasses report status and state through updatePlaybackState, and setMetadata publishes the
 * content id and title. The session exists from construction onward, so release has to be called
 * when the wrapper is done.
 */
package com.talnemex.eventbasedplayer

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.talnemex.app.TvApplication
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.rxplayer.PlayerControl

/**
 * The player's media session: remote controls, assistants and the system's "now playing" see the
 * playback state and the content, and their commands come back through the given callbacks.
 */
open class MediaSessionWrapper(
    private val player: PlayerControl,
    private val skipToNext: () -> Unit,
    private val skipToPrevious: () -> Unit,
    private val playIfAllowed: () -> Unit,
    private val pauseIfAllowed: () -> Unit,
    private val close: () -> Unit,
    private val shouldBePausedOnAudioFocusLoss: () -> Boolean
) {
    private val session = MediaSessionCompat(TvApplication.appContext, "PlayerSession").apply {
        setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() = playIfAllowed()
            override fun onPause() = pauseIfAllowed()
            override fun onStop() = close()
            override fun onSkipToNext() = skipToNext()
            override fun onSkipToPrevious() = skipToPrevious()
            // The session gives the seek position as a Long of milliseconds; it is narrowed to the
            // Int the player takes.
            override fun onSeekTo(pos: Long) = player.seekTo(pos.toInt())
        })
    }

    fun setMetadata(id: String, description: String) {
        session.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, description)
                .build()
        )
    }

    protected fun updatePlaybackState(status: PlaybackStatus, state: PlaybackState) {
        val sessionState = when (status) {
            PlaybackStatus.PLAYING -> PlaybackStateCompat.STATE_PLAYING
            PlaybackStatus.PAUSED -> PlaybackStateCompat.STATE_PAUSED
            PlaybackStatus.LOADING -> PlaybackStateCompat.STATE_BUFFERING
            PlaybackStatus.ERROR -> PlaybackStateCompat.STATE_ERROR
            // Finished and idle both look stopped to the session; the difference shows only in
            // isActive below.
            PlaybackStatus.COMPLETED, PlaybackStatus.IDLE -> PlaybackStateCompat.STATE_STOPPED
        }
        // Only Playing states carry a position; Idle and Buffering report
        // PLAYBACK_POSITION_UNKNOWN.
        val position = (state as? PlaybackState.Playing)?.positionMs?.toLong()
            ?: PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN
        var actions = PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or
            PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        // Seeking is offered only for controllable states, so a live stream or one with durationMs
        // 0 gets no ACTION_SEEK_TO.
        if (state.isControllable) actions = actions or PlaybackStateCompat.ACTION_SEEK_TO
        // Speed is 1 only while playing, so session clients advance the shown position only then.
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setState(sessionState, position, if (status == PlaybackStatus.PLAYING) 1f else 0f)
                .setActions(actions)
                .build()
        )
        // The session takes the media buttons only while something is open.
        session.isActive = status != PlaybackStatus.IDLE
    }

    /** Whether playback should pause when another app takes the audio. */
    fun shouldPauseOnAudioFocusLoss(): Boolean = shouldBePausedOnAudioFocusLoss()

    fun release() = session.release()
}
