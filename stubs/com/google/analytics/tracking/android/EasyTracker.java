// Stands in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android, no longer served):
// one shared Tracker; activity starts and stops are reported to it as screen views.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();
    private Context context;

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void activityStart(Activity activity) {
        TRACKER.trackView(activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
    }
}
