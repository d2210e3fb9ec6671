/*
 * Activity lifecycle callback that reports each activity start and stop to EasyTracker. The
 * constructor first hands EasyTracker the context. It then tags the tracker with the app version
 * as versionName(versionCode), for example "1.2(12)".
 */
package com.talnemex.googleanalytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.talnemex.baselib.app.AbstractActivityLifecycleCallbacks;

public class ActivityEventsTracker extends AbstractActivityLifecycleCallbacks {

	private final EasyTracker mEasyTracker;
	private final Tracker mTracker;
	
	public ActivityEventsTracker(Context c) {
		// Stays null if the package lookup fails, and the empty check below then skips setting the
		// version.
		String appVer = null;
		try {
			PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			appVer = pi.versionName + "(" + pi.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		EasyTracker.getInstance().setContext(c);
		Tracker tracker = EasyTracker.getTracker();
		if(!TextUtils.isEmpty(appVer))
			tracker.setAppVersion(appVer);
		// Both fields are read after setContext, so they refer to the already configured
		// singleton.
		mEasyTracker = EasyTracker.getInstance();
		mTracker = EasyTracker.getTracker();
	}

	@Override
	public void onActivityStarted(Activity activity) {
		mEasyTracker.activityStart(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		mEasyTracker.activityStop(activity);
	}
	
}
