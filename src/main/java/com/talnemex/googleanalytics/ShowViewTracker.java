/*
 * Receiver that reports a screen view, taking the screen name from the intent data URI's fragment,
 * e.g. a URI ending "#Home" sends "Home".
 */
package com.talnemex.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class ShowViewTracker extends BroadcastReceiver {

	private final Tracker mTracker;
	
	public ShowViewTracker() {
		mTracker = EasyTracker.getTracker();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Uri uri = intent.getData();
		String screenName = uri.getFragment();
		mTracker.trackView(screenName);
	}

}
