/*
 * Base for control fragments that take themselves off screen a set time after each resume.
 * onCreate reads the delay from the arguments. onResume posts mRemove on a Handler with that
 * delay, and onPause cancels it. When mRemove runs, removeSelf commits a removal transaction
 * through the activity's support fragment manager.
 */
package com.talnemex.tv.market.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public abstract class PlayerControlFragmentBase extends BaseFragment {
	public static final String KEY_TIMEOUT = "timeout";
	/**
	 * Used when the fragment has no arguments, or when its arguments lack KEY_TIMEOUT.
	 */
	public static final int DEFAULT_TIMEOUT_MS = 6000;
	
    private static final String TAG = "PlayerControlBase";
    private Handler mHandler = new Handler();
    private int mTimeoutMs;

    // if nobody touches the controls after this interval, then hide fragment
    private final Runnable mRemove = new Runnable() {
        @Override
        public void run() {
            removeSelf();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        Bundle args = getArguments();
        if(args != null) {
        	// getInt returns DEFAULT_TIMEOUT_MS when the bundle has no KEY_TIMEOUT entry.
        	mTimeoutMs = args.getInt(KEY_TIMEOUT, DEFAULT_TIMEOUT_MS);
        }else {
        	mTimeoutMs = DEFAULT_TIMEOUT_MS;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "on pause");
        // Without this, the pending removal could fire while the fragment is paused. The next
        // onResume posts it again with the full delay.
        mHandler.removeCallbacks(mRemove);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
        // check if our window isn't touched after mTimeoutMs milliseconds
        mHandler.postDelayed(mRemove, mTimeoutMs);
    }

    protected void removeSelf(){
    	Log.d(TAG, "remove self");

    	// Clears any pending post, so a direct call does not leave a second removal queued.
    	mHandler.removeCallbacks(mRemove);

    	// isRemoving stops a second remove transaction for a fragment already on its way out. A
    	// null activity means the fragment is detached, and nothing is done.
    	if (!isRemoving()) {
            final FragmentActivity activity = getActivity();
            if (null != activity) {
                final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                final FragmentTransaction tr = fragmentManager.beginTransaction();

                tr.remove(PlayerControlFragmentBase.this);
                tr.commit();
            }
        }
    	
    }

}
