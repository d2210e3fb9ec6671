/*
 * Holds an advertising ID and its limit-ad-tracking flag exactly as passed to the constructor,
 * with no setters.
 */
package com.talnemex.advertisement.google;

import android.support.annotation.NonNull;

/**
 * Information about Google Advertising ID.
 *
 */
public class AdIdInfo {
    private String advertisingId;
    private boolean limitAdTrackingEnabled;

    public AdIdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
        this.advertisingId = advertisingId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    @NonNull
    public String getAdvertisingId() {
        // A null ID becomes an empty string, so this getter never returns null. toString still
        // prints the raw value, which may be null.
        return advertisingId == null ? "" : advertisingId;
    }

    public boolean isLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }

    @Override
    public String toString() {
        return "AdInfo{" +
                "advertisingId='" + advertisingId + '\'' +
                ", limitAdTrackingEnabled=" + limitAdTrackingEnabled +
                '}';
    }
}
