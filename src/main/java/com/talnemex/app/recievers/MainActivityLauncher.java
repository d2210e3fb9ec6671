/*
 * Rebroadcasts each intent it receives as an ordered broadcast limited to this app's package. The
 * intent carries the account action, the app name as category, a creation time and what
 * getCachedAccount returns under "bundle".
 */
package com.talnemex.app.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnemex.R;

public class MainActivityLauncher extends BroadcastReceiver {
    private final Context mContext;
    private final String mCategory;
    private final AccountCacher mAccCacher;

    private static final String INTENT_ACTION_ACCOUNT = ".page_account";

    public MainActivityLauncher(AccountCacher acher, Context context) {
        mAccCacher = acher;
        mContext = context;
        // The category is the app name string, read once at construction.
        mCategory = context.getString(R.string.app_name);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The received intent object itself is altered and resent, with no receiver permission
        // required.
        intent.setAction(INTENT_ACTION_ACCOUNT);
        intent.addCategory(mCategory);
        intent.putExtra("creTime", System.currentTimeMillis());
        intent.putExtra("bundle", mAccCacher.getCachedAccount());
        intent.setPackage(mContext.getPackageName());
        mContext.sendOrderedBroadcast(intent, null);
    }
}
