/*
 * Turns ACTION_SEARCH intents, received at creation or delivered again later, into a local
 * broadcast. It then shows a progress dialog if hideProgress is not called within half a second;
 * that dialog is built with a 3000 ms value.
 */
package com.talnemex.baselib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.BaseActivity;
import com.talnemex.tv.fragments.dialogs.DialogProgress;

public abstract class BaseSearchableActivity extends BaseActivity {
	private static final int SEARCH_PROGRESS_TIMEOUT_MS = 3000;
	private static final int SEARCH_PROGRESS_LAUNCH_DELAY_MS = 500;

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
		// Cancels a progress launch still pending from the previous search, so it cannot pop up
		// over the new one.
		mHandler.removeCallbacks(mLaunchProgress);
		handleIntent(intent, true);
	};

	private void handleIntent(Intent intent, boolean collapse) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			if (collapse) {
				collapseMenuItem(R.id.menu_search);
			}
			onSearchIntent(intent);
		}
	}

	/**
	 * Subclasses that override this skip both the broadcast and the delayed progress unless they
	 * call super.
	 */
	protected void onSearchIntent(Intent intent) {
		// Intents replayed from recent tasks are not broadcast again
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			sendLocalBroadcast(intent);
			mHandler.postDelayed(mLaunchProgress,
					SEARCH_PROGRESS_LAUNCH_DELAY_MS);
		}
	}

	protected void hideProgress() {
		mHandler.removeCallbacks(mLaunchProgress);
		dismissOldDialog();
	}
}
