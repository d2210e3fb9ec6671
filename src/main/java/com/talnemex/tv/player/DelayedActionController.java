package com.talnemex.tv.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Runs posted tasks on the main thread: the first after the initial delay, each later one no
 * sooner than the interval after the one before. clearTasks drops the tasks not yet run.
 */
public class DelayedActionController {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mInitialDelayMs;
    private final long mIntervalMs;
    private long mNextRunAt = -1;

    public DelayedActionController(long initialDelay, long interval, TimeUnit unit) {
        mInitialDelayMs = unit.toMillis(initialDelay);
        mIntervalMs = unit.toMillis(interval);
    }

    public synchronized void postTask(Runnable task) {
        final long now = SystemClock.uptimeMillis();
        final long runAt = mNextRunAt < 0 ? now + mInitialDelayMs : Math.max(now, mNextRunAt);
        mNextRunAt = runAt + mIntervalMs;
        mHandler.postAtTime(task, this, runAt);
    }

    public synchronized void clearTasks() {
        mHandler.removeCallbacksAndMessages(this);
        mNextRunAt = -1;
    }
}
