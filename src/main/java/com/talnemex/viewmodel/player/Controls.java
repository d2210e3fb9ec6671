/*
 * Holds the player's control visibility and layout flags for data binding. Every change calls
 * notifyChange, so bound layouts reread all the getters at once. Showing the playback controls
 * starts a five-second timer on the main thread that hides all three control groups when it runs;
 * postHide restarts that timer and hide cancels it. Opening related content stops the timer, so
 * those controls stay until they are closed.
 */
package com.talnemex.viewmodel.player;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.Handler;
import android.os.Looper;

/** Which of the player's controls show, and how the player is laid out: maximized (the screen's main view) and fullscreen. */
public class Controls extends BaseObservable {
    private static final long HIDE_DELAY_MS = 5000L;

    /**
     * Posting to the main looper makes the delayed hide run on the UI thread, where bound views
     * may be updated.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private boolean mPlaybackControlsVisible;
    private boolean mRelatedContentVisible;
    private boolean mSleepTimerControlsVisible;
    private boolean mFullscreen;
    private boolean mMaximized = true;

    @Bindable
    public boolean isPlaybackControlsVisible() {
        return mPlaybackControlsVisible;
    }

    @Bindable
    public boolean isRelatedContentVisible() {
        return mRelatedContentVisible;
    }

    @Bindable
    public boolean isSleepTimerControlsVisible() {
        return mSleepTimerControlsVisible;
    }

    @Bindable
    public boolean isFullscreen() {
        return mFullscreen;
    }

    public void setFullscreen(final boolean fullscreen) {
        if (mFullscreen != fullscreen) {
            mFullscreen = fullscreen;
            notifyChange();
        }
    }

    @Bindable
    public boolean isMaximized() {
        return mMaximized;
    }

    public void setMaximized(final boolean maximized) {
        if (mMaximized != maximized) {
            mMaximized = maximized;
            notifyChange();
        }
    }

    /** Shows the playback controls; they hide after a while. */
    public void showPlayback() {
        mPlaybackControlsVisible = true;
        notifyChange();
        postHide();
    }

    public void hide() {
        // Cancelling first keeps a pending hide from running again after an explicit hide.
        mHandler.removeCallbacks(mHide);
        mPlaybackControlsVisible = false;
        mRelatedContentVisible = false;
        mSleepTimerControlsVisible = false;
        notifyChange();
    }

    /** Hides the controls after a while, unless they are shown again before. */
    public void postHide() {
        mHandler.removeCallbacks(mHide);
        mHandler.postDelayed(mHide, HIDE_DELAY_MS);
    }

    public void setSleepTimerVisible(final boolean visible) {
        mSleepTimerControlsVisible = visible;
        notifyChange();
    }

    public void toggleSleepTimerVisibility() {
        setSleepTimerVisible(!mSleepTimerControlsVisible);
    }

    public void toggleRelatedVisibility() {
        mRelatedContentVisible = !mRelatedContentVisible;
        // While related content is open the timer is off. Closing it while the playback controls
        // are still shown restarts the full delay, so they hide five seconds after the close, not
        // five seconds after they appeared.
        if (mRelatedContentVisible)
            mHandler.removeCallbacks(mHide);
        else if (mPlaybackControlsVisible)
            postHide();
        notifyChange();
    }
}
