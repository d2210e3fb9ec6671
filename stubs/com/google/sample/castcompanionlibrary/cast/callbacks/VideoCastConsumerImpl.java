// Stands in for the Cast Companion Library's VideoCastConsumerImpl (not served): the cast events a consumer may
// override, each doing nothing by default.
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl {

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    public void onApplicationDisconnected(int errorCode) {
    }

    public void onApplicationStatusChanged(String appStatus) {
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onConnectivityRecovered() {
    }

    public void onDisconnected() {
    }

    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }
}
