package com.talnemex.baselib.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talnemex.utils.ParcelUtil;

/**
 * Remembers the activity that was most recently created, started or resumed, along with the
 * wall-clock time of that event. The reference is cleared when that same activity is destroyed. On
 * creation it also sets the activity's class loader in ParcelUtil.
 */
public class LastActivityFoundCallback extends AbstractActivityLifecycleCallbacks {

	/**
	 * Stays -1 until the first event, and is then updated on create, start and resume alike.
	 */
	private long mLastActivityCreateTime = -1;
	private Activity mActivity;

	public Activity getLastStartedActivity() {
		return mActivity;
	}

	public Intent getLastStartedActivityIntent() {
		// Never returns null; an empty Intent stands in when no activity is held.
		return mActivity == null ?
				new Intent()
				: mActivity.getIntent();
	}


	public long getLastActivityCreatedTime() {
		return mLastActivityCreateTime;
	}

	public boolean hasActivity() {
		// The reference is cleared when that activity is destroyed, so this is false until another is seen.
		return mActivity != null;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		ParcelUtil.setClassLoader(activity.getClassLoader());
		mLastActivityCreateTime = System.currentTimeMillis();
		mActivity = activity;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		mLastActivityCreateTime = System.currentTimeMillis();
		mActivity = activity;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		mLastActivityCreateTime = System.currentTimeMillis();
		mActivity = activity;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Identity comparison: destroying any other activity leaves the stored reference in place.
		if (mActivity == activity) {
			mActivity = null;
		}
	}

}
