// Stands in for com.google.android.gms.location.LocationClient (removed from Play services): hands on to
// play-services-location's fused provider; connect() fetches the last known location, then reports connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private Location lastLocation;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context.getApplicationContext();
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    @Override
    public void connect() {
        try {
            LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                    .addOnSuccessListener(location -> {
                        lastLocation = location;
                        callbacks.onConnected(null);
                    })
                    .addOnFailureListener(e -> failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.API_UNAVAILABLE)));
        } catch (SecurityException e) {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
        }
    }

    @Override
    public void disconnect() {
        lastLocation = null;
    }

    /**
     * Gives the location fetched once by connect(), never refreshed; the removed LocationClient
     * returned the fused provider's current best location on each call.
     */
    public Location getLastLocation() {
        return lastLocation;
    }
}
