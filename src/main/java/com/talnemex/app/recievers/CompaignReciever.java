/*
 * Receives a broadcast and saves its referrer extra in preferences when that extra is non-empty.
 * It then hands a copy of the intent to Analytics and logs the referrer.
 */
package com.talnemex.app.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talnemex.app.Analytics;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;

public class CompaignReciever extends BroadcastReceiver {
    public final static String KEY_EXTRA_ACTION = "act";
    public final static String KEY_EXTRA_CATEGORY = "cat";
    private static final String COMPAIGN_KEY = "referrer";
    private static final String PLAY_COMPAIGN = "playStoreCompaign";
    private final static String TAG = "CompaignReciever";

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        // Analytics gets this copy, made before anything is read, rather than the received intent
        // itself.
        Intent intent = new Intent(aIntent);

        String compaign = aIntent.getStringExtra(COMPAIGN_KEY);
        // A missing or empty referrer leaves the stored value unchanged, but Analytics and the log
        // still run.
        if (!TextUtils.isEmpty(compaign)) {
            PreferenceUtil.setString(PLAY_COMPAIGN, compaign);
        }
        
        Analytics.sendCompaign(aContext, intent);
        LogTv.d(TAG, "refferer compaign: '" + compaign + "'");
    }
}
