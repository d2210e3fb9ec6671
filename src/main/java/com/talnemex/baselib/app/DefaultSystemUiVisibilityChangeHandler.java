/*
 * Turns system UI visibility changes into show and hide calls on the supplied callbacks. Each
 * event is masked to the low-profile, hide-navigation and fullscreen flags the running API
 * supports, then compared with the last masked value. A numeric drop in the masked flags shows
 * controls. A rise that leaves navigation visible hides them at once and again after five seconds.
 * Any new event cancels a pending second hide, and low-profile flips within 100 ms of the last
 * accepted one are ignored.
 */
package com.talnemex.baselib.app;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.talnemex.utils.LogTv;

public class DefaultSystemUiVisibilityChangeHandler implements View.OnSystemUiVisibilityChangeListener {

	private static final long DEFAULT_SECOND_HIDE_INTERVAL_MS = 5000;
	/**
	 * Debounce window for low-profile flips, used in hasChanges.
	 */
	private static long DEFAULT_STATE_CHANGE_TIMEOUT_MS = 100;

	private int mLastVisibility = 0;
	private long mTickLowProfile;
	final private OnSystemUiChangeCallbacks mCallbacks;
	/**
	 * Created without a looper argument, so it binds to the constructing thread's looper; build
	 * this object on the UI thread.
	 */
	final private Handler mHandler = new Handler();
	final private Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.removeCallbacks(this);
			mCallbacks.hideControls();
		}
	};

	public DefaultSystemUiVisibilityChangeHandler(OnSystemUiChangeCallbacks callbacks) {
		this.mCallbacks = callbacks;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// Runs for every event, even one that turns out to have no changes.
		mHandler.removeCallbacks(mHideRunnable);
		// extract flags that we know about
		int mask = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mask |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		final int keyFlags = visibility & mask;

		LogTv.d(DefaultSystemUiVisibilityChangeHandler.this, "onSystemVisChange. old/new. ", mLastVisibility, "/", keyFlags);

		if (hasChanges(keyFlags, mLastVisibility)) {
			// check to see if the screen was made visible
			if (mLastVisibility > keyFlags) {
				mCallbacks.showControls();
			} else if ((keyFlags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
				// navigation is still visible: hide controls now and once more after a delay
				mCallbacks.hideControls();
				LogTv.d(DefaultSystemUiVisibilityChangeHandler.this, "Post soft buttons panel hide");
				mHandler.postDelayed(mHideRunnable, DEFAULT_SECOND_HIDE_INTERVAL_MS);
			}
		}
		// Stored even when no change was reported, including a debounced low-profile flip, so the
		// next event compares against these raw flags.
		mLastVisibility = keyFlags;
	}

	@SuppressLint("InlinedApi")
	private boolean hasChanges(int newVisFlags, int oldVisFlags) {

		boolean newIsLowProfile = (newVisFlags & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0;
		boolean newIsHidenavigation = (newVisFlags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
		boolean newIsFullScreen = (newVisFlags & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;

		boolean oldLowProfile = (oldVisFlags & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0;
		boolean oldIsHidenavigation = (oldVisFlags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
		boolean oldIsFullScreen = (oldVisFlags & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;

		if (newIsLowProfile != oldLowProfile) {
			long tick = System.currentTimeMillis();
			// mTickLowProfile starts at 0, so the first flip is always accepted; for example, a
			// flip accepted at 1000 ms makes one at 1050 ms count as unchanged.
			if (tick - mTickLowProfile > DEFAULT_STATE_CHANGE_TIMEOUT_MS) {
				mTickLowProfile = tick;
			} else {
				newIsLowProfile = oldLowProfile;
			}
		}

		boolean hasChanges = newIsHidenavigation != oldIsHidenavigation
				|| oldIsFullScreen != newIsFullScreen
				|| newIsLowProfile != oldLowProfile;
		LogTv.d(this, "has changes - ", hasChanges);
		return hasChanges;
	}

	public interface OnSystemUiChangeCallbacks {
		void showControls();

		void hideControls();

	}
}
