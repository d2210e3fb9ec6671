/*
 * Base receiver that starts an activity only when the request is newer than the most recently
 * created activity. It asks a LastActivityFoundCallback for that time and for the activity to
 * launch from.
 */
package com.talnemex.baselib.recievers.launchers;

import android.app.Activity;
import android.content.Intent;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.baselib.app.LastActivityFoundCallback;
import com.talnemex.baselib.recievers.BaseReciever;

public abstract class BaseRecieverLaunchActivity extends BaseReciever {
	
	/**
	 * The default stands in for a missing "creTime" extra, so such a request passes the check
	 * unless the last time is also Long.MAX_VALUE.
	 */
	private static final long DEFAULT_TIME = Long.MAX_VALUE;
	private static final String TAG = "BaseActivityLauncher";
	
	private static final String INTENT_KEY_TASK_REQUEST_TIME = "creTime";
	
	protected final LastActivityFoundCallback mLast;
	private final ApplicationBase mApp;	

	public BaseRecieverLaunchActivity(LastActivityFoundCallback last) {
		mLast = last;
		mApp = ApplicationBase.getInstance();
	}

	protected void launchActivity(Class<? extends Activity> activityClass, Intent in) {
		
		long taskCreatedTime = in.getLongExtra(INTENT_KEY_TASK_REQUEST_TIME, DEFAULT_TIME);
		long taskLatestTime = mLast.getLastActivityCreatedTime();
		Activity last = mLast.getLastStartedActivity();
		
		// The comparison is strict. For example, a request at 1000 against a last creation at 1200
		// is dropped, and one at 1200 against 1200 is dropped too.
		if (taskCreatedTime > taskLatestTime) {//launch only if the request is newer than the last created activity
			try {
				in.setClass(last, activityClass);
				// setFlags replaces any flags already on the intent.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				last.startActivity(in);
			} catch (Throwable e) {
				// Any failure while launching is printed and the launch is dropped.
				e.printStackTrace();
			}
		}
	}

	protected void launchActivity(String className, Intent in) {
		Class<? extends Activity> activityClass = mApp.getActivityClass(className);
		// An unknown class name returns null and launches nothing.
		if(activityClass != null)
		 launchActivity(mApp.getActivityClass(className), in);
	}
	
}
