/*
 * Base for activities that take search intents. An ACTION_SEARCH intent is rebroadcast locally to
 * in-process listeners. A progress dialog is then posted on mHandler after a delay. A new intent
 * first cancels any launch still pending, so only the latest search can show the dialog.
 */
package com.talnemex.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.talnemex.R;
import com.talnemex.baselib.app.BaseActivity;
import com.talnemex.tv.fragments.dialogs.DialogProgress;

public abstract class BaseSearchableActivity extends BaseActivity {

    /**
     * 3 * 1000 = 3000 ms, handed to DialogProgress.newInstance as its timeout.
     */
    private static final int SEARCH_PROGRESS_TIMEOUT_MS = 3 * 1000;
    private static final int SEARCh_PROGRESS_LAUNCH_DELAY_MS = 500;

    private Handler mHandler;
    private final Runnable mLaunchProgress = new Runnable() {
        @Override
        public void run() {
            showDialog(DialogProgress.newInstance(SEARCH_PROGRESS_TIMEOUT_MS));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before handleIntent runs, because handleIntent posts mLaunchProgress on it; it
        // is bound to the main looper, since onCreate runs there.
        mHandler = new Handler();
        handleIntent(getIntent(), false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        mHandler.removeCallbacks(mLaunchProgress);
        handleIntent(intent, true);
    }

    private void handleIntent(Intent intent, boolean collapse) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Only intents arriving through onNewIntent collapse the search item; the intent that
            // created the activity does not.
            if (collapse)
                collapseMenuItem(R.id.menu_search);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            mHandler.postDelayed(mLaunchProgress, SEARCh_PROGRESS_LAUNCH_DELAY_MS);
        }
    }
}
