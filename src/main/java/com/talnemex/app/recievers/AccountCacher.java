/*
 * Receives account bundles, publishes each through ApplicationInit and keeps the last one for
 * later lookups such as the search URL template and channel ids. Unless the intent is tagged
 * "cached", the account's action list is rebroadcast synchronously to the local action receivers.
 * If one of them reports a launch, this receiver stops the rest of the original broadcast.
 */
package com.talnemex.app.recievers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.talnemex.app.ApplicationInit;
import com.talnemex.tv.market.items.Action;
import com.talnemex.utils.LogTv;

import java.util.ArrayList;

public class AccountCacher extends BaseSendUrlReciever {
    private static final String KEY_ACTIONS = "actions";

    private static final String INTENT_FILTER_ACTION = ".page_account_action";

    private static final String TAG = "ActionsHandler";

    private static final String INTENT_KEY_TAG = "intentTag";
    /**
     * Marks an intent whose actions were already run; such intents still update the cache.
     */
    private static final String INTENT_TAG_VALUE_CACHED = "cached";

    private final IntentFilter mActionHandler = new IntentFilter(AccountCacher.INTENT_FILTER_ACTION);
    private final LocalBroadcastManager mLocal;

    /**
     * Last account bundle received; null until the first one arrives.
     */
    private Bundle mCachedAccount;

    public AccountCacher(Context ctx, String category) {
        super(ctx);
        mActionHandler.setPriority(100);
        mActionHandler.addCategory(category);
        mLocal = LocalBroadcastManager.getInstance(ctx);
    }

    public Bundle getCachedAccount() {
        return mCachedAccount;
    }

    public Bundle getChannelIds() {
        // The "chHash" bundle inside the cached account, or null when no account is cached yet or
        // it has none.
        return (mCachedAccount != null) ? mCachedAccount.getBundle("chHash") : null;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent != null) {
            LogTv.d(TAG, "Account actions handler: " + intent.getAction());
            final Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                // Stored before the tag check, so even an already-handled intent refreshes the
                // account.
                ApplicationInit.setAccount(bundle);
                mCachedAccount = bundle;
                final String tag = intent.getStringExtra(INTENT_KEY_TAG);
                if (!INTENT_TAG_VALUE_CACHED.equals(tag)) {
                    if (handleActions(bundle)) {
                        // Once an action has launched, later receivers are stopped. An ordered
                        // broadcast is aborted; otherwise the action is cleared and the intent is
                        // tagged "cached", so later receivers of a synchronous local broadcast do
                        // not run the actions again.
                        if (isOrderedBroadcast()) {
                            abortBroadcast();
                        } else {
                            intent.setAction("");
                            intent.putExtra(INTENT_KEY_TAG, INTENT_TAG_VALUE_CACHED);
                        }
                    }
                }
            }
        }
    }

    private boolean handleActions(Bundle account) {
        boolean res = false;
        final ArrayList<Action> actions = account.getParcelableArrayList(KEY_ACTIONS);
        if (actions != null && actions.size() != 0) {
            final Intent actionsIntent = new Intent(INTENT_FILTER_ACTION);
            actionsIntent.putParcelableArrayListExtra(KEY_ACTIONS, actions);
            // A sync dispatch means every matching receiver has run when this returns, so a
            // receiver can report a launch by setting the boolean "actlaunch" extra on this
            // intent, read back here. An empty or missing list sends nothing and returns false.
            mLocal.sendBroadcastSync(actionsIntent);
            res = actionsIntent.getBooleanExtra("actlaunch", false);
        }
        return res;
    }
}
