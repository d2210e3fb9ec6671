/*
 * When a broadcast arrives, checks Google Play services. If they are available, it reads the
 * advertising id on a one-off background thread and, unless ad tracking is limited, stores it with
 * the application as the "ifa" advertisement parameter. If the services only need an update, it
 * waits five seconds on the application's scheduled executor and then shows Google's error dialog
 * over the most recently started activity, on that activity's UI thread. Other availability
 * results are ignored, and exceptions thrown while checking are logged.
 */
package com.talnemex.googleplayservices.advertisement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.LogTv;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class LibraryInit extends BroadcastReceiver {

    /**
     * Request code handed to getErrorDialog; the activity that shows the dialog gets it back in
     * its result.
     */
    public static final int ERROR_DIALOG_REQUEST_CODE = 9000;
    private static final String TAG = "GooglePlayServices";
    private static final String ADV_PARAM_NAME = "ifa";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                final int isGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                if (isGooglePlayServicesAvailable == ConnectionResult.SUCCESS) {
                    setAdvertisingId();
                } else {
                    if (isGooglePlayServicesAvailable == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                        // The test is strictly later than FROYO, so on FROYO itself no update
                        // dialog is scheduled.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                            // The activity is looked up when the task runs, five seconds from now,
                            // so the dialog goes to whichever activity was last started at that
                            // moment.
                            ApplicationBase.getInstance().getExecutor().schedule(new Runnable() {
                                @Override
                                public void run() {
                                    // -- showing google play update dialog
                                    final Activity activity = ApplicationBase.getInstance().getLastActivity().getLastStartedActivity();
                                    // Skips the dialog rather than attaching it to a missing
                                    // activity or one that is going away.
                                    if (activity != null && !activity.isFinishing()) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Creating and showing the dialog must happen on the
                                                // main thread, which is why the executor task hands
                                                // off here.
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

    /**
     * setting internal advertising id
     */
    private void setAdvertisingId() {
        final ApplicationBase typedInstance = ApplicationBase.getTypedInstance();
        // getAdvertisingIdInfo blocks and may not be called on the main thread. A new
        // single-thread executor is made per call, and shutdown right after submit still lets the
        // queued task finish before the thread ends.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(typedInstance.getApplicationContext());
                    String advId = adInfo.getId();
                    LogTv.d(TAG, "Advert id from service - ", advId);
                    LogTv.d(TAG, "isLimitAdTrackingEnabled - ", adInfo.isLimitAdTrackingEnabled());
                    // The id is stored only when it is non-empty and tracking is not limited;
                    // otherwise any earlier parameter is left as it was.
                    if (!TextUtils.isEmpty(advId) && !adInfo.isLimitAdTrackingEnabled()) {
                        typedInstance.addAdvertisementParam(ADV_PARAM_NAME, advId);
                    }
                } catch (Exception exSvc) {
                    // Failures, for example when the service cannot be reached, are only logged
                    // and no parameter is stored.
                    LogTv.e(TAG, exSvc);
                }
            }
        });
        executor.shutdown();
    }
}
