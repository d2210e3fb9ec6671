/*
 * Folds the player's raw callbacks into fewer hooks: both prepare calls lead to onPreparing, and
 * start, stop and release lead to onPlaybackStarted, onStopped and onReleased. Completion is
 * passed on together with the player that was attached. The player is known only after
 * onAttachMediaPlayer has run.
 */
package app.common.player.listeners.base

import com.talnemex.tv.player.IMediaPlayer
import com.talnemex.tv.states.IMediaPlayerEventsListener

/**
 * A player's events under the names of its playback steps; each does nothing until overridden. It listens to the
 * player it is added to (TalneMexMediaPlayer.addMediaPlayerEventsListener).
 */
abstract class PlayerListenerAdapter : IMediaPlayerEventsListener {
    /**
     * Set by onAttachMediaPlayer and null until then.
     */
    private var player: IMediaPlayer? = null

    open fun onPreparing() {}
    open fun onPlaybackStarted() {}
    override fun onPause() {}
    open fun onStopped() {}
    open fun onCompletion(player: IMediaPlayer) {}
    open fun onReleased() {}
    override fun onReset() {}
    open fun onClosed() {}
    override fun onInfo(what: Int, extra: Int) {}
    override fun onError(what: Int, extra: Int) {}

    override fun onAttachMediaPlayer(player: IMediaPlayer) {
        this.player = player
    }

    override fun onSetDataSource(path: String?, seek: Int) {}
    override fun onPrepareAsync() = onPreparing()
    override fun onPrepareSync() = onPreparing()
    override fun onStart() = onPlaybackStarted()
    override fun onStop() = onStopped()
    override fun onRelease() = onReleased()
    override fun onPrepared() {}
    /**
     * If no player has been attached, completion reaches no hook at all.
     */
    override fun onCompletion() {
        player?.let { onCompletion(it) }
    }
    override fun onSeekComplete() {}
    override fun onBufferingUpdate(percent: Int) {}
    override fun onVideoSizeChanged(width: Int, height: Int) {}
}
