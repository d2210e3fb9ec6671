package com.norvolin.tv.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.talnemex.utils.LogTv;

/**
 * Receives local intents.
 * On the account page intent starts GCM registration; on the push registration intent
 * sends the registration id to the push server of the account.
 */

public class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_REGISTERED = ".push_reg";
    public static final String INTENT_KEY_REG_ID = "regId";
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static final String KEY_PUSH_SERVER = "push_url";

    protected static final String INTENT_KEY_BUNDLE = "bundle";

    private String mPushServerURL;

    protected final Context mContext;
    protected final LocalBroadcastManager mLocalBroadcast;

    public PushReceiver(final Context ctx) {
        this.mContext = ctx;
        mLocalBroadcast = LocalBroadcastManager.getInstance(ctx);
    }

    /**
     * Account pages start registration; the registered action passes the id on.
     */
    public static IntentFilter getIntentFilter() {
        final IntentFilter filter = new IntentFilter(ACTION_PUSH_REGISTERED);
        filter.addAction(".page_account");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (".page_account".equals(action)) {
            // Cleared first so an account without push_url leaves no earlier URL behind; a later
            // registration id is then not sent.
            mPushServerURL = "";
            final Bundle account = intent.getBundleExtra(INTENT_KEY_BUNDLE);
            if (account == null)
                return;
            mPushServerURL = account.getString(KEY_PUSH_SERVER);
            if (TextUtils.isEmpty(mPushServerURL))
                return;
            //start GCM registration
            try {
                // checkDevice throws on devices without GCM support; the catch logs it and
                // registration is skipped.
                GCMRegistrar.checkDevice(context);
                final String regId = GCMRegistrar.getRegistrationId(context);
                // Registers only once; an existing registration is not renewed here but its id
                // is passed on to the push server.
                if (TextUtils.isEmpty(regId))
                    GCMRegistrar.register(context, SENDER_ID);
                else
                    onReceive(context, new Intent(ACTION_PUSH_REGISTERED).putExtra(INTENT_KEY_REG_ID, regId));
            } catch (Exception ex) {
                LogTv.e("com.google.android.c2dm", ex.getMessage());
            }
        }
        if (ACTION_PUSH_REGISTERED.equals(action)) {
            final String registrationId = intent.getStringExtra(INTENT_KEY_REG_ID);
            // Needs both an id and a push server URL left by an earlier account page.
            if (TextUtils.isEmpty(registrationId) || TextUtils.isEmpty(mPushServerURL))
                return;
            final Intent sendIntent = new Intent(".page_send_url");
            // push_url "P" and id "R" give "P?gcm=1&registration_id=R", so push_url must not
            // already hold a query string.
            sendIntent.putExtra("url", mPushServerURL + "?gcm=1&registration_id=" + registrationId);
            sendIntent.putExtra("sendOnly", true);
            sendIntent.putExtra("getPar", 1);
            sendIntent.putExtra("postPar", 0);
            mLocalBroadcast.sendBroadcast(sendIntent);
        }
    }
}
