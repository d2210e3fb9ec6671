package com.talnemex.googleanalytics;

import com.google.android.gms.analytics.Tracker;

/**
 * The app's one Google Analytics tracker for the hits built here (e-commerce), made on first use.
 */
public final class TvTracker {
	private static Tracker sTracker;

	private TvTracker() {
	}

	public static synchronized Tracker getTracker() {
		if (sTracker == null) {
			sTracker = new Tracker();
		}
		return sTracker;
	}
}
