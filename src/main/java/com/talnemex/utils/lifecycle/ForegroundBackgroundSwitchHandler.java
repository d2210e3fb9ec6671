/*
 * Decides whether the app is in the foreground by counting activities resumed but not yet paused.
 * When the count falls to zero it records the time and posts a delayed switch to background. A
 * resume before that runs cancels it, so moving between activities does not count as leaving the
 * app. Each real state change is sent as a local STATE_CHANGED broadcast with the boolean
 * FOREGROUND extra, and registered callbacks are notified. The constructor creates a Handler, so
 * the first getInstance call must come from a thread with a Looper.
 */
package com.talnemex.utils.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.talnemex.baselib.app.AbstractActivityLifecycleCallbacks;
import com.talnemex.utils.LogTv;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.TvLocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForegroundBackgroundSwitchHandler extends AbstractActivityLifecycleCallbacks {

	private static final String TAG = "ForegroundBackgroundSwitchNotifier";

    public static final String STATE_CHANGED = "ForegroundBackgroundState";
    public static final String FOREGROUND = "Foreground";

	/**
	 * Grace window in milliseconds: a resume this soon after the last pause counts as never having
	 * left the foreground.
	 */
	private static final int MIN_TIME_TO_RESTART_MANUALLY = 1500;


	private static ForegroundBackgroundSwitchHandler sInstance;
	private int mLaunchedActivityCount = 0;
	/**
	 * Starts true, so the first resume switches to foreground and notifies callbacks.
	 */
	private volatile boolean mInBackground = true;
    /**
     * Stays -1 until the first pause, which makes the elapsed time huge, so the first resume is
     * never treated as recent.
     */
    private long stoppedTime = -1;

    public boolean isInBackground() {
        return mInBackground;
    }

    private final List<Callback> mCallbacks = Collections.synchronizedList(new ArrayList<Callback>());

    /**
     * Posted from onActivityPaused and cancelled by onActivityResumed. It updates the state before
     * calling callbacks, so they see isInBackground() as true.
     */
    private Runnable mBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            setBackgroundState();
            onBackground();
        }
    };

    private Handler mHandler;
	/**
	 * Lazily creates the single instance without locking; the first caller's thread owns the
	 * Handler.
	 */
	public static ForegroundBackgroundSwitchHandler getInstance () {
		if ( sInstance == null ) {
			sInstance = new ForegroundBackgroundSwitchHandler();
		}
		return sInstance;
	}

    private ForegroundBackgroundSwitchHandler() {
        mHandler = new Handler();
    }

    private void onBackground() {
        // The lock is required to iterate a Collections.synchronizedList; add and remove take the
        // same lock.
        synchronized(mCallbacks) {
            for (Callback callback : mCallbacks) {
                callback.onBackground();
            }
        }
    }

    private void onForeground(Activity activity) {
        synchronized(mCallbacks) {
            for (Callback callback : mCallbacks) {
                callback.onForeground(activity);
            }
        }
    }

    private void sendIntent(boolean isForeground) {
        Intent broadcastIntent = new Intent(STATE_CHANGED);
        broadcastIntent.putExtra(FOREGROUND, isForeground);
        ApplicationBase.getInstance().getLocalBroadcastManager().sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcasts only on an actual change, so repeated calls are harmless.
     */
    private void setBackgroundState(){
        if ( ! mInBackground) {
            LogTv.d(TAG, "onBackground ");
            mInBackground = true;
            sendIntent(false);
        }
    }

    private void setForegroundState() {
        if (mInBackground) {
            LogTv.d(TAG, "onForeground ");
            mInBackground = false;
            sendIntent(true);
        }
    }

    public int getLaunchedActivityCount() {
        return mLaunchedActivityCount;
    }

	@Override
	public void onActivityResumed(Activity activity) {
		mLaunchedActivityCount++;
        LogTv.d(TAG, "Activity onResumed ", activity.getClass(), " ", mLaunchedActivityCount);
        // a quick pause/resume is treated as staying in foreground
        mHandler.removeCallbacks(mBackgroundRunnable);
        // Example: paused at 10000 ms and resumed at 11200 ms gives 1200 <= 1500, so the resume is
        // recent. The state is set to foreground without calling onForeground callbacks. Resumed
        // at 12000 ms, the runnable has already run, 2000 > 1500, so the state broadcast and the
        // callbacks both happen.
        boolean wasInBackgroundRecently = (System.currentTimeMillis() - stoppedTime) <= MIN_TIME_TO_RESTART_MANUALLY;
        if ( mInBackground && !wasInBackgroundRecently) {
            setForegroundState();
            onForeground(activity);
        } else if (wasInBackgroundRecently) {
            setForegroundState();
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		mLaunchedActivityCount--;
        LogTv.d(TAG, "Activity onPaused " + String.valueOf(activity.getClass()) + " " + mLaunchedActivityCount);
        if (mLaunchedActivityCount <= 0) {
            stoppedTime = System.currentTimeMillis();
			// One millisecond past the window, so the switch runs only after a resume could no
			// longer count as recent.
			mHandler.postDelayed(mBackgroundRunnable, MIN_TIME_TO_RESTART_MANUALLY + 1);
		}
	}

    public void addCallback(@NonNull Callback callback) {
        synchronized (mCallbacks) {
            mCallbacks.add(callback);
        }
    }

    /**
     * The state report is posted and runs later on the handler's thread, so the callback is
     * already registered when it gets its first report. A foreground report passes
     * LastStartedActivityLink.getActivity().
     */
    public void addWithCallbackCall(@NonNull final Callback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isInBackground()) {
                    callback.onBackground();
                } else {
                    callback.onForeground(LastStartedActivityLink.getActivity());
                }
            }
        });
        addCallback(callback);
    }

    public void removeCallback(@NonNull Callback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    public interface Callback {
        void onBackground();
        void onForeground(Activity activity);
    }

    /**
     * Empty implementations, so subclasses override only the event they need.
     */
    public static abstract class AbstractCallback implements Callback {

        @Override
        public void onBackground() {

        }

        @Override
        public void onForeground(Activity activity) {

        }
    }

}
