// Stands in for Google Analytics v3 (com.google.analytics.tracking.android, no longer served): a plain
// stand-in that writes each view, event and timing to the log instead of the analytics service.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    private String appVersion;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void trackView(String screenName) {
        Log.d("Tracker", "view " + screenName + " v" + appVersion);
    }

    public void trackEvent(String category, String action, String label, Long value) {
        Log.d("Tracker", "event " + category + "/" + action + "/" + label + "=" + value);
    }

    public void trackTiming(String category, long intervalMs, String name, String label) {
        Log.d("Tracker", "timing " + category + "/" + name + "/" + label + "=" + intervalMs);
    }
}
