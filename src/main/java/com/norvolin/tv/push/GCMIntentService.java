/*
 * Handles GCM callbacks for the service that SpbGCMBroadcastReceiver names. A push with a
 * "message" extra becomes either a system notification that opens the launch activity, or an
 * in-process broadcast, depending on the static flag in ActivityEventsTracker. A new registration
 * id is sent as a local broadcast with PushReceiver's action and key. PushReceiver, which
 * LibraryInit registers, then passes the id on to the account's push server.
 */
package com.norvolin.tv.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.talnemex.app.Application;
import com.talnemex.app.TvApplication;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.LogTv;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    private static final String INTENT_FILTER_SEND_URL = ".page_send_url";
    protected static final String INTENT_KEY_URL = "url";

    /**
     * Fixed notification id; because notify with the same id replaces what is shown, a newer push
     * overwrites the previous notification instead of adding another.
     */
    private static final int NOTIFICATION_SIGN = 369366801;

    public GCMIntentService() {
        super(PushReceiver.SENDER_ID);
    }

    @Override
    protected void onError(Context context, String err) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Intents with no extras, or with no "message" string, are dropped without any
        // notification or broadcast.
        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return;
        final String message = bundle.getString("message");
        if (message == null)
            return;
        // When the tracker's static flag is false the message becomes a system notification;
        // otherwise it is rebroadcast in-process under ".push_received".
        if (!ActivityEventsTracker.isRegistered) {
            Intent intentNotify;
            intentNotify = ApplicationBase.getInstance().getLaunchIntent();
            // The whole push bundle rides on the launch intent under "app_push_bundle", so the
            // activity opened from the notification can read every extra.
            intentNotify.putExtra("app_push_bundle", bundle);
            // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and refreshes its
            // extras, so a tap opens the launch activity with the latest push bundle.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(getText(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intentNotify, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            mgr.notify(NOTIFICATION_SIGN, builder.build());

        } else {
            final Intent ii = new Intent(".push_received");
            ii.addCategory(getPackageName());
            // All extras of the GCM intent are copied onto the local broadcast, and the added
            // "sound" flag is set to true.
            ii.putExtras(intent);
            ii.putExtra("sound", true);
            final TvApplication tvApp = (TvApplication)Application.getInstance();
            LocalBroadcastManager.getInstance(tvApp).sendBroadcast(ii);
        }
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        LogTv.d(TAG, registrationId);
        // The cast needs Application.getInstance() to be a TvApplication; PushReceiver turns the
        // id into a server request only after it has seen an account push URL.
        final TvApplication tvApp = (TvApplication)Application.getInstance();
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(tvApp);
        final Intent intent = new Intent(PushReceiver.ACTION_PUSH_REGISTERED);
        intent.putExtra(PushReceiver.INTENT_KEY_REG_ID, registrationId);
        lbm.sendBroadcast(intent);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }
}
