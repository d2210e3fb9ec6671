package com.norvolin.tv.vote;

import android.os.SystemClock;

import com.talnemex.tv.player.PlayerQOS;
import com.talnemex.tv.states.AbstractMediaPlayerEventsListener;

/**
 * Watches how a content plays, for the question whether the user liked the watching: how long it played, how
 * much it buffered, whether it went over a stable Wi-Fi connection and whether the user stopped it.
 */
public class PlayerWatchListener extends AbstractMediaPlayerEventsListener {
    private long mStartedAt;
    private long mPlayedMs;
    private int mMaxBufferMs;
    private boolean mStableWifiConnectionUsed;
    private boolean mStoppedByUser;

    public void setStableWifiConnectionUsed(final boolean used) {
        mStableWifiConnectionUsed = used;
    }

    public void handleQos(final PlayerQOS qos) {
        mMaxBufferMs = Math.max(mMaxBufferMs, qos.mBufferLengthMsec);
    }

    public void handleStoppedByUser() {
        mStoppedByUser = true;
        onPause();
    }

    @Override
    public void onStart() {
        mStartedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPause() {
        if (mStartedAt > 0) {
            mPlayedMs += SystemClock.elapsedRealtime() - mStartedAt;
            mStartedAt = 0;
        }
    }

    @Override
    public void onStop() {
        onPause();
    }
}
