/*
 * Base for player overlay controls that ask the host activity to go fullscreen after a period
 * without interaction. A Handler posts one shared runnable that calls hideUserUi. scheduleHide
 * restarts that countdown, but only between onResume and onPause, while mIsActive is true. Touches
 * on the fragment's view either hide the UI at once or restart the timeout. onStop and onStart
 * call the preventJumping hook, which subclasses override to hide and then restore views across a
 * stop.
 */
package com.talnemex.tv.player.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.tv.market.ui.fragments.TvSystemUiVisibilityController;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.Util;

public class BaseHidablePlayerControl extends BaseFragment implements View.OnTouchListener {

	private static final String TAG = "PlayerBaseHidableFragment";
	
	/**
	 * Used when the arguments carry no hideTime value.
	 */
	private static final int DEFAULT_HIDE_TIMEOUT_MS = 10 * 1000; //10 sec.
	
	public static final String KEY_HIDE_TIMEOUT = "hideTime";
	
	private TvSystemUiVisibilityController.OnTvSystemUiVisibilityChangeListener mUiListener;
	
	private int mHideTimeout;
	
	/**
	 * True only between onResume and onPause; scheduleHide does nothing otherwise.
	 */
	private boolean mIsActive;
	
	/**
	 * Set on onStop, so onStart restores views only after a real stop and not on the first start.
	 */
	private boolean mWasJumpPrevented = false;
	
	private Handler mHandler;

	
	public static BaseHidablePlayerControl newInstance() {
		return new BaseHidablePlayerControl();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Host activity's listener; hideUserUi skips the call when this is null.
		mUiListener = castActivity(TvSystemUiVisibilityController.OnTvSystemUiVisibilityChangeListener.class);
		// Created here, so scheduleHide, cancelHide and onPause need the fragment to have been
		// attached first.
		mHandler = new Handler();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mHideTimeout = DEFAULT_HIDE_TIMEOUT_MS;		
		if(args != null) {
			try {
				// A missing key yields the default of 10 000 ms.
				mHideTimeout = args.getInt(KEY_HIDE_TIMEOUT, DEFAULT_HIDE_TIMEOUT_MS);
			} catch (Exception e) { }
		}
	}
	
	@Override
	public void onPause() {
		mIsActive = false;
		LogTv.d(TAG, "on pause - " + getClass().getCanonicalName());
		// Drops any pending hide so it cannot fire while the fragment is paused.
		mHandler.removeCallbacks(mHide);
		super.onPause();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A plain empty view that only receives touches for the hide logic.
		View view = new View(inflater.getContext());
		view.setOnTouchListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mIsActive = true;
		// Starts the default countdown; mIsActive must be set first or scheduleHide would ignore
		// the call.
		scheduleHide(-1);
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = Util.getActionMasked(event);
		final boolean result;
        // A down event whose edge flags are -1 hides the UI at once and is consumed; every other
        // event only restarts the countdown and passes through.
        if (action == MotionEvent.ACTION_DOWN && event.getEdgeFlags() == -1) {
        	LogTv.d(TAG, "touch catched. " + getClass().getCanonicalName());
            scheduleHide(0);
            result = true; // catch input
        } else {
            scheduleHide(-1);
            result = false;
        }
        return result;
	}
	
	
	// delay > 0: hide after delay ms, delay < 0: hide after the default timeout, 0: hide now
	protected void scheduleHide(int delay) {
		LogTv.d(TAG, "schedule hide - " + delay + ". isActive - " + mIsActive +
				" parent - " + hashCode());
		if(mIsActive) {
			// Only one hide is pending at a time: the old one is removed before a new one is
			// posted.
			mHandler.removeCallbacks(mHide);
			if(delay > 0) {
				mHandler.postDelayed(mHide, delay);
			} else if(delay < 0) {
				mHandler.postDelayed(mHide, mHideTimeout);
			} else {
				mHandler.post(mHide);
			}
		}
	}
	
	protected void cancelHide() {
		mHandler.removeCallbacks(mHide);
	}
	
	protected void hideUserUi() {
		LogTv.d(TAG, "hide from control.");
		if(mUiListener != null) {
			// Asks the host for fullscreen system UI, which hides the controls.
			mUiListener.onTvSystemUiVisibilityChange(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(mWasJumpPrevented)
			preventJumping(false);
	}
	
	
	@Override
	public void onStop() {
		// Subclasses hide their views before the stop; onStart reverses this through the flag set
		// next.
		preventJumping(true);
		mWasJumpPrevented = true;
		super.onStop();
	}
	
	
	protected void preventJumping(boolean isStopping) {}
	
	private final Runnable mHide = new Runnable() {
		
		@Override
		public void run() {
			hideUserUi();
		}
	};
}
