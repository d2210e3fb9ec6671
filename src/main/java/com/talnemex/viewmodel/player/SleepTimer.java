package com.talnemex.viewmodel.player;

import android.os.Handler;

import com.talnemex.viewmodel.ViewModelContextDeprecated;

/**
 * The player's sleep timer: its controls, on the player's overlay, are hidden through its callback.
 */
public final class SleepTimer {
    private final ViewModelContextDeprecated mContext;
    private final Callback mCallback;
    private final Overlay mOverlay;
    private final Handler mHandler;

    public SleepTimer(final ViewModelContextDeprecated context, final Callback callback, final Overlay overlay, final Handler handler) {
        mContext = context;
        mCallback = callback;
        mOverlay = overlay;
        mHandler = handler;
    }

    public interface Callback {
        void hideSleepTimer();
    }
}
