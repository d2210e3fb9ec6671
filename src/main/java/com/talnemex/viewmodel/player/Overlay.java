package com.talnemex.viewmodel.player;

import android.databinding.BaseObservable;
import android.os.Handler;
import android.os.Looper;

/** What the player shows over the video for a while: a message, or the volume or brightness level being changed. */
public class Overlay extends BaseObservable {
    private static final long DEFAULT_DURATION_MS = 2000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mClear = new Runnable() {
        @Override
        public void run() {
            mMessage = null;
            mProgress = -1f;
            notifyChange();
        }
    };
    private String mMessage;
    private float mProgress = -1f;

    public void setMessage(final String message) {
        setMessage(message, DEFAULT_DURATION_MS);
    }

    public void setMessage(final String message, final long durationMs) {
        mMessage = message;
        show(durationMs);
    }

    public void setProgressVolume(final float volume) {
        mProgress = volume;
        show(DEFAULT_DURATION_MS);
    }

    public void setProgressBrightness(final float brightness) {
        mProgress = brightness;
        show(DEFAULT_DURATION_MS);
    }

    /** The message shown, or null. */
    public String getMessage() {
        return mMessage;
    }

    /** The level shown (0 to 1), or -1 when none is. */
    public float getProgress() {
        return mProgress;
    }

    private void show(final long durationMs) {
        mHandler.removeCallbacks(mClear);
        notifyChange();
        mHandler.postDelayed(mClear, durationMs);
    }
}
