// Stands in for Google Analytics' Tracker (play-services-analytics-impl, not served): a plain stand-in that
// keeps the hits it is given in the log instead of sending them to the analytics service.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {
        Log.d("Tracker", "hit " + params);
    }
}
