/*
 * Edits the received account bundle in place instead of sending a new intent, writing the override
 * ad path under "ads_path" when one is set.
 */
package com.talnemex.app.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talnemex.R;

/* Replaces the account's ad server path with a manually set one, if any. */
public class ProxyRecieverAccount extends BroadcastReceiver {
    private String mManualAdsServer;
    private static final String KEY_AD_SERVER = "ads_path";
    private static final String INTENT_KEY_BUNDLE = "bundle";

    public ProxyRecieverAccount(Context ctx) {
        // The initial override comes from a string resource; an empty value leaves accounts
        // untouched.
        mManualAdsServer = ctx.getString(R.string.ads_force_xml_url);
    }

    public void setManualAdServer(String adServer) {
        // Passing null or an empty string turns the override off.
        mManualAdsServer = adServer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TextUtils.isEmpty(mManualAdsServer)) {
            final Bundle account = intent.getBundleExtra(INTENT_KEY_BUNDLE);
            if (account != null) {
                account.putString(KEY_AD_SERVER, mManualAdsServer);
            }
        }
    }
}
