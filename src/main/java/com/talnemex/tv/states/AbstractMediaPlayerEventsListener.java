/*
 * Gives every IMediaPlayerEventsListener callback an empty body, so a subclass overrides only the
 * events it needs. For example, a listener that only tracks errors overrides just onError.
 */
package com.talnemex.tv.states;

import com.talnemex.tv.player.IMediaPlayer;

/**
 * An IMediaPlayerEventsListener that ignores every event; subclasses override those they need.
 */
public abstract class AbstractMediaPlayerEventsListener implements IMediaPlayerEventsListener {

    /**
     * Stores nothing: a subclass that needs the player must override this and keep it.
     */
    @Override public void onAttachMediaPlayer(IMediaPlayer player) {}
    @Override public void onSetDataSource(String path, int seek) {}
    @Override public void onPrepareAsync() {}
    @Override public void onPrepareSync() {}
    @Override public void onStart() {}
    @Override public void onPause() {}
    @Override public void onStop() {}
    @Override public void onReset() {}
    @Override public void onRelease() {}
    @Override public void onPrepared() {}
    @Override public void onCompletion() {}
    @Override public void onSeekComplete() {}
    /**
     * percent is passed through untouched, with no range check.
     */
    @Override public void onBufferingUpdate(int percent) {}
    @Override public void onVideoSizeChanged(int width, int height) {}
    @Override public void onInfo(int what, int extra) {}
    @Override public void onError(int what, int extra) {}
}
