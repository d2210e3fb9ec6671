/*
 * Broadcast receiver that records a timing on the shared EasyTracker. It reuses the event extra
 * keys: "cat" is the category, "act" the timing name, "labl" the label and "val" the interval.
 */
package com.talnemex.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class TimingsTracker extends BroadcastReceiver {

	public static final String KEY_EXTRA_CATEGORY = "cat";
	public static final String KEY_EXTRA_ACTION = "act";
	public static final String KEY_EXTRA_LABEL = "labl";
	public static final String KEY_EXTRA_VALUE = "val";

	private final Tracker mTracker;
	
	public TimingsTracker() {
		mTracker = EasyTracker.getTracker();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String category = intent.getStringExtra(KEY_EXTRA_CATEGORY);
		// A missing interval extra defaults to 0.
		long interval = intent.getLongExtra(KEY_EXTRA_VALUE, 0);
		String name = intent.getStringExtra(KEY_EXTRA_ACTION);
		String label = intent.getStringExtra(KEY_EXTRA_LABEL);

		// The argument order differs from trackEvent, with the interval second and the name third.
		mTracker.trackTiming(category, interval, name, label);
	}

}
