/*
 * Relays player events to a list of listeners, calling each listener in the order it was added.
 * addListener also hands the constructor's player to the new listener at once, through
 * onAttachMediaPlayer. Each on* method loops over a snapshot of the list, so the listener set can
 * change during a dispatch without breaking the loop.
 */
package com.talnemex.tv.player;

import com.talnemex.tv.states.IMediaPlayerEventsListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event on to all added listeners, in the order they were added. A listener is
 * attached to the player when it is added.
 */
public class MediaPlayerEventsListenersCollector implements IMediaPlayerEventsListener {

    /**
     * The player that each newly added listener is attached to; it is fixed at construction.
     */
    private final IMediaPlayer mPlayer;
    /**
     * Copy-on-write: each loop walks the list as it was when the loop began, so a listener added
     * from inside a callback first hears the next event. Duplicates are kept, so a listener added
     * twice gets every event twice.
     */
    private final CopyOnWriteArrayList<IMediaPlayerEventsListener> mListeners =
            new CopyOnWriteArrayList<IMediaPlayerEventsListener>();

    public MediaPlayerEventsListenersCollector(IMediaPlayer player) {
        mPlayer = player;
    }

    public void addListener(IMediaPlayerEventsListener listener) {
        mListeners.add(listener);
        // Attaching right after adding means a listener added after playback has begun still
        // learns the player before its next event.
        listener.onAttachMediaPlayer(mPlayer);
    }

    @Override
    public void onAttachMediaPlayer(IMediaPlayer player) {
        // Listeners already attached in addListener get this call again, possibly with a different
        // player than mPlayer.
        for (IMediaPlayerEventsListener l : mListeners) l.onAttachMediaPlayer(player);
    }

    @Override
    public void onSetDataSource(String path, int seek) {
        for (IMediaPlayerEventsListener l : mListeners) l.onSetDataSource(path, seek);
    }

    @Override
    public void onPrepareAsync() {
        for (IMediaPlayerEventsListener l : mListeners) l.onPrepareAsync();
    }

    @Override
    public void onPrepareSync() {
        for (IMediaPlayerEventsListener l : mListeners) l.onPrepareSync();
    }

    @Override
    public void onStart() {
        for (IMediaPlayerEventsListener l : mListeners) l.onStart();
    }

    @Override
    public void onPause() {
        for (IMediaPlayerEventsListener l : mListeners) l.onPause();
    }

    @Override
    public void onStop() {
        for (IMediaPlayerEventsListener l : mListeners) l.onStop();
    }

    @Override
    public void onReset() {
        for (IMediaPlayerEventsListener l : mListeners) l.onReset();
    }

    @Override
    public void onRelease() {
        for (IMediaPlayerEventsListener l : mListeners) l.onRelease();
    }

    @Override
    public void onPrepared() {
        for (IMediaPlayerEventsListener l : mListeners) l.onPrepared();
    }

    @Override
    public void onCompletion() {
        for (IMediaPlayerEventsListener l : mListeners) l.onCompletion();
    }

    @Override
    public void onSeekComplete() {
        for (IMediaPlayerEventsListener l : mListeners) l.onSeekComplete();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        for (IMediaPlayerEventsListener l : mListeners) l.onBufferingUpdate(percent);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        for (IMediaPlayerEventsListener l : mListeners) l.onVideoSizeChanged(width, height);
    }

    @Override
    public void onInfo(int what, int extra) {
        for (IMediaPlayerEventsListener l : mListeners) l.onInfo(what, extra);
    }

    @Override
    public void onError(int what, int extra) {
        // Nothing catches exceptions here, so a listener that throws stops the listeners after it
        // from getting the event.
        for (IMediaPlayerEventsListener l : mListeners) l.onError(what, extra);
    }
}
