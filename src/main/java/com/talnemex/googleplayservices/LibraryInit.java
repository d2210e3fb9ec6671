/*
 * Starts Google Play services work when a broadcast arrives. If the services are usable, it
 * connects a location client and fetches the advertising id; if they need an update, it shows the
 * error dialog on the most recently started activity five seconds later. The location arrives
 * later in onConnected, which stores a formatted string and the coordinates on the application
 * object. Any exception in the broadcast handling is logged and swallowed.
 */
package com.talnemex.googleplayservices;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.baselib.app.LastActivityFoundCallback;
import com.talnemex.utils.LogTv;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class LibraryInit extends BroadcastReceiver implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

    private final static String TAG = "GooglePlayServices";
    /**
     * Set only between connect in onReceive and onConnected, which clears it after reading the
     * last location.
     */
    private LocationClient mLocationClient;
    /**
     * Key under which the advertising id is added to the application's advertisement parameters.
     */
    private final static String ADV_PARAM_NAME = "ifa";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= 8) {
                final LastActivityFoundCallback activity = new LastActivityFoundCallback();
                ApplicationBase.getInstance().registerActivityLifecycleCallbacks(activity);
                final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                // The activity tracker is only needed for the update dialog, so it is dropped at
                // once for every other result; in the update case the delayed task drops it
                // instead.
                if (resultCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
                    ApplicationBase.getInstance().unregisterActivityLifecycleCallbacks(activity);
                if (resultCode == ConnectionResult.SUCCESS) {
                    mLocationClient = new LocationClient(context, this, this);
                    if (mLocationClient != null)
                        mLocationClient.connect();
                    setAdvertisingId();
                } else if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    // The delay gives an activity time to start; if none has started, or the last
                    // one is finishing, no dialog is shown.
                    ApplicationBase.getInstance().getExecutor().schedule(new Runnable() {
                        @Override
                        public void run() {
                            final Activity act = activity.getLastStartedActivity();
                            ApplicationBase.getInstance().unregisterActivityLifecycleCallbacks(activity);
                            if (act != null && !act.isFinishing()) {
                                // The scheduled task runs off the UI thread, so the dialog is
                                // created and shown on the activity's UI thread.
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GooglePlayServicesUtil.getErrorDialog(resultCode, act, 9000).show();
                                    }
                                });
                            }
                        }
                    }, 5, TimeUnit.SECONDS);
                }
            }
        } catch (Exception e) {
            LogTv.e(TAG, e);
        }
    }

    @Override
    public void onDisconnected() {
    }

    /*
    * Called when the client is connected to Location Services.
    */
    @Override
    public void onConnected(Bundle dataBundle) {
        // The client is disconnected and dropped whether or not a fix is returned. For example, 55.75
        // and 37.62 give "Lat:55.75;Long:37.62".
        Location aLocation = mLocationClient.getLastLocation();
        if (aLocation != null) {
            String aLatitude = Double.toString(aLocation.getLatitude());
            String aLongitude = Double.toString(aLocation.getLongitude());
            String strLoc = "Lat:" + aLatitude + ";Long:" + aLongitude;
            ApplicationBase.getInstance().setLocationForAdvertisment(strLoc, aLatitude, aLongitude);
        }
        mLocationClient.disconnect();
        mLocationClient = null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Runs the advertising id lookup on a background thread because the lookup blocks. The id is
     * stored only when it is non-empty and the user has not limited ad tracking.
     */
    private void setAdvertisingId() {
        final ApplicationBase app = ApplicationBase.getTypedInstance();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(app.getApplicationContext());
                    String id = adInfo.getId();
                    LogTv.d(TAG, "Advert id from service - ", id);
                    LogTv.d(TAG, "isLimitAdTrackingEnabled - ", adInfo.isLimitAdTrackingEnabled());
                    if (!TextUtils.isEmpty(id) && !adInfo.isLimitAdTrackingEnabled()) {
                        app.addAdvertisementParam(ADV_PARAM_NAME, id);
                    }
                } catch (Exception e) {
                    LogTv.e(TAG, e);
                }
            }
        });
        // shutdown lets the submitted task finish and then ends the thread, so each call uses a
        // single-use executor.
        executor.shutdown();
    }
}
