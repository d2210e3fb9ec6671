/*
 * Handles ACTION_SEARCH intents at creation and when delivered again, by broadcasting them locally
 * and showing a progress dialog after a 500 ms delay. Unlike at creation, an intent delivered
 * again also collapses the search item in the options menu.
 */
package com.talnemex.baselibsupport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import com.talnemex.baselib.R;
import android.view.MenuItem;

import com.talnemex.baselib.app.BaseSupportActivity;
import com.talnemex.tv.fragments.dialogs.DialogProgress;

public abstract class BaseSearchableSupportActivity extends BaseSupportActivity {
    private static final int SEARCH_PROGRESS_TIMEOUT_MS = 3 * 1000;
    private static final int SEARCh_PROGRESS_LAUNCH_DELAY_MS = 500;

    private Handler mHandler;

    private final Runnable mLaunchProgress = new Runnable() {
        public void run() {
            showDialog(DialogProgress.newInstance(SEARCH_PROGRESS_TIMEOUT_MS));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        handleIntent(getIntent(), false);
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // Cancels a progress launch still pending from an earlier search before the new one
        // schedules its own.
        mHandler.removeCallbacks(mLaunchProgress);
        handleIntent(intent, true);
    };

    private void handleIntent(Intent intent, boolean collapse) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            if (collapse) {
                MenuItem item = mOptionsMenu.findItem(R.id.menu_search);
                if (item != null) {
                    MenuItemCompat.collapseActionView(item);
                }
            }
            // Every search intent is broadcast here, including ones relaunched from history.
            sendLocalBroadcast(intent);
            mHandler.postDelayed(mLaunchProgress, SEARCh_PROGRESS_LAUNCH_DELAY_MS);
        }
    }
}
