/*
 * Counts down to a target wall-clock time and shows the whole seconds left, polling on the main
 * thread once per tick. setOffsetFromNow only records the target; polling begins with start() or a
 * view attach. Each poll reschedules itself while time remains. At or past the target, a poll
 * shows the stopped state and notifies the listener. Detaching cancels the pending poll.
 */
package com.talnemex.v3.presenter;

import android.os.Handler;
import android.os.Looper;

import com.talnemex.mvp.MvpPresenter;
import com.talnemex.v3.contract.CountdownTimer;

import java.util.concurrent.TimeUnit;

public class CountdownTimerPresenter extends MvpPresenter<CountdownTimer.View> implements CountdownTimer.Presenter {

    private static final int DEFAULT_TICK = 1000; // 1 Second
    /**
     * Added before truncating to seconds so the count rounds up: 1500 ms left becomes 2499 and
     * shows 2, and 1 ms left shows 1.
     */
    private static final int OFFSET_TO_ROUND_UP = 999;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTick;

    private final OnTimerListener mListener;
    private boolean mIsStopped = true;

    private long mTargetTime;

    public CountdownTimerPresenter(OnTimerListener listener) {
        this(DEFAULT_TICK, listener);
    }

    private void update() {
        // Clears any pending poll first, so repeated start() calls or reattaching never run two
        // loops.
        mHandler.removeCallbacks(mUpdate);

        if (getView() == null) {
            return;
        }

        long millisLeft = mTargetTime - System.currentTimeMillis();

        if (millisLeft > 0) {
            // onTimerStarted fires only on a stopped-to-running transition, not on every tick.
            if (mIsStopped) {
                mListener.onTimerStarted();
            }
            mIsStopped = false;
            final int secondsLeft = (int) TimeUnit.SECONDS.convert(millisLeft + OFFSET_TO_ROUND_UP, TimeUnit.MILLISECONDS);
            getView().showSecondsLeft(secondsLeft);
            if (isActive()) {
                mHandler.postDelayed(mUpdate, mTick);
            }
        } else {
            // Reached on every poll that finds the target passed, so each start() or attach on an
            // expired timer calls onTimerStopped again. If no target was set, mTargetTime is 0 and
            // this branch is taken.
            mIsStopped = true;
            getView().showStopped();
            mListener.onTimerStopped();
        }
    }

    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public boolean isStopped() {
        return mIsStopped;
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        update();
    }

    @Override
    protected void onViewDetached() {
        super.onViewDetached();
        mHandler.removeCallbacks(mUpdate);
    }

    /**
     * Set target timer
     * @param millisFromNow - offset from now in millis
     */
    public void setOffsetFromNow(int millisFromNow) {
        mTargetTime = System.currentTimeMillis() + millisFromNow;
    }

    public void start() {
        update();
    }

    public void stop() {
        mIsStopped = true;
        mHandler.removeCallbacks(mUpdate);
        // The listener is notified even if the timer was already stopped. The listener must be
        // non-null, because no call checks it.
        mListener.onTimerStopped();
        if (getView() != null) {
            getView().showStopped();
        }
    }

    public CountdownTimerPresenter(int updateTick, OnTimerListener listener) {
        mTick = updateTick;

        mListener = listener;
    }

    public interface OnTimerListener {

        void onTimerStarted();

        void onTimerStopped();
    }
}
