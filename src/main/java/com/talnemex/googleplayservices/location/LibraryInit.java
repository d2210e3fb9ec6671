/*
 * When a broadcast arrives, checks Google Play services and, if they are available, connects a
 * GoogleApiClient for the location API with this receiver as its callbacks. Once connected, it
 * reads the fused provider's last known location and passes it to the application, then
 * disconnects. The location goes as a "Lat:…;Long:…" string plus separate latitude and longitude
 * strings. If the services only need an update, it shows Google's error dialog over the last
 * started activity after five seconds. The client lives in mApiClient between onReceive and the
 * callbacks.
 */
package com.talnemex.googleplayservices.location;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.LogTv;

import java.util.concurrent.TimeUnit;

public class LibraryInit extends BroadcastReceiver implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final int ERROR_DIALOG_REQUEST_CODE = 9000;
    private static final String TAG = "GooglePlayServices";
    /**
     * Written in onReceive and read in onConnected. Each broadcast that finds the services
     * available replaces it with a new client, and it is cleared after success, suspension or
     * failure.
     */
    private GoogleApiClient mApiClient;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                final int isGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                if (isGooglePlayServicesAvailable == ConnectionResult.SUCCESS) {
                    mApiClient = new GoogleApiClient.Builder(context)
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .build();
                    // Connecting is asynchronous; the outcome arrives later through onConnected or
                    // onConnectionFailed.
                    mApiClient.connect();
                } else {
                    if (isGooglePlayServicesAvailable == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                        // Strictly later than FROYO, so FROYO itself never gets the update dialog.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                            ApplicationBase.getInstance().getExecutor().schedule(new Runnable() {
                                @Override
                                public void run() {
                                    // -- showing google play update dialog
                                    final Activity activity = ApplicationBase.getInstance().getLastActivity().getLastStartedActivity();
                                    // No dialog is shown when no activity is known or the last one
                                    // is finishing.
                                    if (activity != null && !activity.isFinishing()) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                GoogleApiAvailability.getInstance().getErrorDialog(activity, isGooglePlayServicesAvailable, ERROR_DIALOG_REQUEST_CODE).show();
                                            }
                                        });
                                    }
                                }
                            }, 5, TimeUnit.SECONDS);
                        }
                    }
                }
            } catch (Exception ignored) {
                LogTv.e(this, ignored);
            }
        }
    }

    @Override
    public void onConnected(final Bundle bundle) {
        try {
            // getLastLocation returns null when no fix is cached. In that case nothing is passed
            // on, but the client is still disconnected.
            final Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mApiClient);
            if (mLastLocation != null) {
                final String lat = Double.toString(mLastLocation.getLatitude());
                final String lon = Double.toString(mLastLocation.getLongitude());
                // For example, latitude 52.5 and longitude 13.4 give "Lat:52.5;Long:13.4", while
                // lat and lon stay "52.5" and "13.4".
                final String location = new StringBuilder().append("Lat:").append(lat).append(";").append("Long:").append(lon).toString();
                LogTv.d(TAG, "Location - ", location);
                ApplicationBase.getInstance().setLocationForAdvertisment(location, lat, lon);
            }
            // The client is needed only for this single read, so it is disconnected and dropped
            // straight away.
            mApiClient.disconnect();
            mApiClient = null;
        } catch (Throwable ignored) {
            LogTv.d(this, ignored);
            ApplicationBase.bugsnagNotify(ignored, null);
        }
    }

    @Override
    public void onConnectionSuspended(final int i) {
        // Only the reference is dropped; no reconnect is attempted, and the next broadcast builds
        // a fresh client.
        mApiClient = null;
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        // The failure result is not inspected or resolved; the reference is just cleared.
        mApiClient = null;
    }
}
