// Stands in for the advertising-id service client (the app's own copy is not in the tree): hands on to Google Play
// services' served client (play-services-ads-identifier), which answers only where Google Play services run.
package com.talnemex.advertisement.google;

import android.content.Context;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    /**
     * The device's advertising id and its limit-tracking flag, or null where the service does not answer.
     * Blocks: not for the main thread.
     */
    public static AdIdInfo getAdInfoSyncSafe(Context context) {
        try {
            final com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                    com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info == null ? null : new AdIdInfo(info.getId(), info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            return null;
        }
    }
}
