/*
 * Broadcast receiver that forwards an analytics event to the shared EasyTracker. It takes the
 * category, action, label and value from the "cat", "act", "labl" and "val" intent extras.
 */
package com.talnemex.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class EventsTracker extends BroadcastReceiver {

	public static final String KEY_EXTRA_CATEGORY = "cat";
	public static final String KEY_EXTRA_ACTION = "act";
	public static final String KEY_EXTRA_LABEL = "labl";
	public static final String KEY_EXTRA_VALUE = "val";

	private final Tracker mTracker;
	
	public EventsTracker() {
		// The tracker is fetched once, when the receiver is constructed.
		mTracker = EasyTracker.getTracker();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String category = intent.getStringExtra(KEY_EXTRA_CATEGORY);
		String action = intent.getStringExtra(KEY_EXTRA_ACTION);
		String label = intent.getStringExtra(KEY_EXTRA_LABEL);
		// A missing value extra is sent as 0, while missing string extras arrive as null.
		long value = intent.getLongExtra(KEY_EXTRA_VALUE, 0);
		
		mTracker.trackEvent(category, action, label, value);
	}
}
