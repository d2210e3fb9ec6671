/*
 * Turns player lifecycle events into a watching session with periodic heartbeats, for subclasses
 * that fill in the three hooks. onPrepared reads the interval from the provider's arguments and
 * decides whether the session is idle. Start submits the start hook to a single background thread,
 * which then launches a repeating heartbeat on its own scheduler. Stop, error, completion and
 * release submit the end hook to that same thread, so start and end hooks run in the order the
 * events arrived. The started and stopped flags keep each start paired with one end, and an idle
 * session skips every hook.
 */
package com.talnemex.tv.player;

import android.os.Bundle;

import com.talnemex.tv.states.AbstractMediaPlayerEventsListener;
import com.talnemex.utils.LogTv;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

public class PlayerHeartbeatService extends AbstractMediaPlayerEventsListener {

    public static final String KEY_INTERVAL = "interval";

    /**
     * Lower bound for the interval in milliseconds; shorter configured values are raised to this.
     */
    private static final long MIN_HEARTBEAT_DELAY_MS = 1 * 1000;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private DoHeartBeatService mHeartBeat;
    protected final PlayerInfoProvider mPlayerInfoProvider;
    private boolean mIsIdle;
    private boolean mIsStarted;
    /**
     * Starts true so that end events arriving before the first start are ignored.
     */
    private volatile boolean mIsStopped = true;

    protected long mPlayStart;
    private long mHeartBeatInterval;

    public PlayerHeartbeatService(PlayerInfoProvider playerInfoProvider) {
        mPlayerInfoProvider = playerInfoProvider;
        mHeartBeatInterval = MIN_HEARTBEAT_DELAY_MS;
    }

    @Override
    public void onPrepared() {
        Bundle eventArgs = mPlayerInfoProvider.getPlayerStatArgs();
        if (eventArgs == null) {
            eventArgs = new Bundle();
        }

        // Subclasses return false from initArgs to mark the stream idle, which disables the start,
        // heartbeat and end hooks until the next prepare.
        mIsIdle = !initArgs(eventArgs);
    }

    @Override
    public void onStart() {
        doStartWatchingStream();
    }

    @Override
    public void onStop() {
        doEndWatchingStream();
    }

    @Override
    public void onRelease() {
        doEndWatchingStream();
        // shutdown still lets the end task that was just queued run before the thread stops.
        mExecutor.shutdown();
    }

    @Override
    public void onError(int what, int extra) {
        doEndWatchingStream();
    }

    @Override
    public void onCompletion() {
        doEndWatchingStream();
    }

    protected boolean initArgs(Bundle args) {
        // Example: a configured 500 ms becomes 1000 ms, while 30000 ms is kept as is.
        mHeartBeatInterval = Math.max(getHeartbeatInterval(args), MIN_HEARTBEAT_DELAY_MS);

        return true;
    }

    protected void onStartWatchingStream() {

    }

    protected void onHeartBeat() {

    }

    protected void onEndWatchingStream() {

    }

    private void doStartWatchingStream() {
        if (!mIsStarted && !mIsIdle) {

            LogTv.d(this, "doStartWatchingStream");

            mIsStarted = true;

            // Clears any scheduler left over from before; the task repeats this on the worker
            // thread before creating the new one.
            cancelHeartBeat();

            mExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    LogTv.d(this, "onStartWatchingStream");
                    // Timestamps from getTimeStamp count from this moment.
                    mPlayStart = System.currentTimeMillis();
                    onStartWatchingStream();
                    cancelHeartBeat();
                    // The first beat fires one interval after start, and each later one fires an
                    // interval after the previous beat finishes.
                    mHeartBeat = new DoHeartBeatService(mHeartBeatInterval);
                    mHeartBeat.start();
                }
            });

            // Set after submitting, so an end event right after this start is accepted and queued
            // behind the start task.
            mIsStopped = false;
        }
    }

    private void doHeartBeat() {
        if (!mIsIdle) {
            LogTv.d(this, "do heartbeat");
            onHeartBeat();
        }
    }

    private void doEndWatchingStream() {
        if (!mIsStopped && !mIsIdle) {

            LogTv.d(this, "doEndWatchingStream");

            mIsStopped = true;
            mIsStarted = false;
            // Cancelled at once so no more beats run while the end task waits in the queue; the
            // task cancels again in case the start task created a scheduler in the meantime.
            cancelHeartBeat();
            mExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    LogTv.d(this, "onEndWatchingStream");
                    onEndWatchingStream();
                    cancelHeartBeat();
                }
            });
        }
    }

    private void cancelHeartBeat() {
        if (mHeartBeat != null) {
            mHeartBeat.cancel();
            mHeartBeat = null;
        }
    }

    protected long getTimeStamp() {
        // Milliseconds since the start task ran; before any start mPlayStart is zero, so this
        // returns the full current epoch time.
        return System.currentTimeMillis() - mPlayStart;
    }

    protected long getHeartbeatInterval(Bundle args) {
        long result = MIN_HEARTBEAT_DELAY_MS;
        if (args != null) {
            // An int value is used as is; -1 (absent, an actual -1, or a value stored as a long)
            // falls through to getLong. Example: a long 5000 makes getInt return -1, so getLong
            // yields 5000.
            int temp = args.getInt(KEY_INTERVAL, -1);
            result = (temp == -1) ? args.getLong(KEY_INTERVAL, MIN_HEARTBEAT_DELAY_MS) : temp;
        }

        return result;
    }

    /**
     * Name-value pair whose value is computed on each getValue call, so it reports the elapsed
     * time at the moment it is read.
     */
    protected class TimestampNVPair implements NameValuePair {

        public TimestampNVPair() {
            super();
        }

        @Override
        public String getValue() {
            return String.valueOf(getTimeStamp());
        }

        @Override
        public String getName() {
            return "timestamp";
        }
    }

    public interface PlayerInfoProvider {
        Bundle getPlayerStatArgs();

        int getDuration();

        int getTimestamp();
    }

    private final class DoHeartBeatService implements Runnable {

        /**
         * Each instance owns one scheduler thread, which cancel shuts down; a cancelled instance
         * is replaced, not restarted.
         */
        private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        private final long timeoutMs;

        private ScheduledFuture<?> beat;
        private boolean isCanceled = false;

        public DoHeartBeatService(long timeoutMs) {
            this.timeoutMs = timeoutMs;
        }

        public void start() {
            beat = executor.scheduleWithFixedDelay(this, timeoutMs, timeoutMs, TimeUnit.MILLISECONDS);
        }

        @Override
        public void run() {
            // Thread.interrupted also clears the flag, so a beat interrupted by cancel(true) is
            // skipped.
            if (!Thread.interrupted()) {
                doHeartBeat();
            }
        }

        public void cancel() {
            // The flag makes repeated cancel calls do nothing after the first.
            if (!isCanceled) {
                if (beat != null) {
                    beat.cancel(true);
                }
                executor.shutdownNow();
                isCanceled = true;
            }
        }
    }

}
