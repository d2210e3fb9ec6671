/*
 * Turns player callbacks into one of five playback states, published through a BehaviorSubject
 * that replays the latest state to each new subscriber. Stop, error, completion, release, reset
 * and close all set IDLE. Preparing sets INITIALIZATION, playback start sets PLAYING, and pause
 * sets PAUSED.
 */
package com.talnemex.player.analytics.v2.internal

import android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END
import android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START
import app.common.player.listeners.base.PlayerListenerAdapter
import com.talnemex.tv.player.IMediaPlayer
import rx.subjects.BehaviorSubject

internal open class MediaPlayerStateListener : PlayerListenerAdapter() {
    enum class PlayerState {
        IDLE,
        INITIALIZATION,
        PLAYING,
        PAUSED,
        BUFFERING
    }

    /**
     * Seeded with IDLE, so a subscriber that attaches before any callback still gets a state at
     * once.
     */
    val stateSubject = BehaviorSubject.create(PlayerState.IDLE)

    override fun onStopped() = stateSubject.onNext(PlayerState.IDLE)

    override fun onPlaybackStarted() = stateSubject.onNext(PlayerState.PLAYING)

    override fun onError(what: Int, extra: Int) = stateSubject.onNext(PlayerState.IDLE)

    override fun onCompletion(player: IMediaPlayer) = stateSubject.onNext(PlayerState.IDLE)

    override fun onReleased() = stateSubject.onNext(PlayerState.IDLE)

    override fun onReset() = stateSubject.onNext(PlayerState.IDLE)

    override fun onInfo(what: Int, extra: Int) {
        // Only the two buffering codes change state, and other info codes keep the last state.
        // Buffering end always reports PLAYING, even if playback was paused before buffering
        // began.
        when (what) {
            MEDIA_INFO_BUFFERING_START -> stateSubject.onNext(PlayerState.BUFFERING)
            MEDIA_INFO_BUFFERING_END -> stateSubject.onNext(PlayerState.PLAYING)
        }
    }

    override fun onPreparing() = stateSubject.onNext(PlayerState.INITIALIZATION)

    override fun onClosed() = stateSubject.onNext(PlayerState.IDLE)

    override fun onPause() = stateSubject.onNext(PlayerState.PAUSED)
}
