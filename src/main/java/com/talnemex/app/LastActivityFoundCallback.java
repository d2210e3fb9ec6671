/*
 * Remembers the activity most recently created or started, along with the wall-clock millisecond
 * time of that event, and forgets it only when that same activity is destroyed.
 */
package com.talnemex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LastActivityFoundCallback extends AbstractActivityLifecycleCallbacks {

	private Activity mActivity;
	
	/**
	 * Stays -1 until the first create or start; start events overwrite it as well.
	 */
	private long mLastActivityCreateTime = -1;

	public Activity getLastStartedActivity(){
		return mActivity;
	}

	public Intent getLastStartedActivityIntent(){
		// Returns an empty Intent rather than null when no activity is held.
		return mActivity == null ?
			new Intent() : mActivity.getIntent();
	}

	public long getLastActivityCreatedTime(){
		return mLastActivityCreateTime;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		mLastActivityCreateTime = System.currentTimeMillis();
		mActivity = activity;
	}
	
	@Override
	public void onActivityStarted(Activity activity) {
		mLastActivityCreateTime = System.currentTimeMillis();
		mActivity = activity;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (mActivity == activity) {
			mActivity = null;
		}
	}
}
