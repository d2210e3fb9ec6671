package com.talnemex.tv.states;

/**
 * Follows the player's state (the platform MediaPlayer's state diagram) from the events it sees,
 * and says which calls the current state allows.
 */
public class MediaPlayerStatesController extends AbstractMediaPlayerEventsListener {

    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_STARTED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_COMPLETED = 7;
    public static final int STATE_ERROR = 8;
    public static final int STATE_END = 9;

    private volatile int mState = STATE_IDLE;

    public int getState() {
        return mState;
    }

    /**
     * Called after each change of state; the controller itself does nothing here.
     */
    protected void onStateChanged(int oldState, int newState) {}

    private void setState(int state) {
        final int old = mState;
        if (old != state) {
            mState = state;
            onStateChanged(old, state);
        }
    }

    public boolean isReadyForPause() {
        return mState == STATE_STARTED;
    }

    public boolean isReadyForGetDuration() {
        return mState == STATE_PREPARED || mState == STATE_STARTED || mState == STATE_PAUSED
                || mState == STATE_STOPPED || mState == STATE_COMPLETED;
    }

    public boolean isComplete() {
        return mState == STATE_COMPLETED;
    }

    public boolean isStreamPaused() {
        return mState == STATE_PAUSED;
    }

    /**
     * True until playback has been started for the current data source.
     */
    public boolean streamNotStarted() {
        return mState == STATE_IDLE || mState == STATE_INITIALIZED || mState == STATE_PREPARING
                || mState == STATE_PREPARED;
    }

    @Override public void onSetDataSource(String path, int seek) { setState(STATE_INITIALIZED); }
    @Override public void onPrepareAsync() { setState(STATE_PREPARING); }
    @Override public void onPrepareSync() { setState(STATE_PREPARED); }
    @Override public void onPrepared() { setState(STATE_PREPARED); }
    @Override public void onStart() { setState(STATE_STARTED); }
    @Override public void onPause() { setState(STATE_PAUSED); }
    @Override public void onStop() { setState(STATE_STOPPED); }
    @Override public void onReset() { setState(STATE_IDLE); }
    @Override public void onRelease() { setState(STATE_END); }
    @Override public void onCompletion() { setState(STATE_COMPLETED); }
    @Override public void onError(int what, int extra) { setState(STATE_ERROR); }
}
