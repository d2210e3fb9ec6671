/*
 * Shows a brightness or volume overlay with two progress bars set to the same value and icons
 * chosen by key. It fades in when hidden and fades out 1000 ms after the last show call. Each show
 * cancels the pending hide, so repeated updates keep it on screen. The end of the fade-out makes
 * the view INVISIBLE, so the next show fades it in again.
 */
package com.talnemex.utils;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talnemex.baselib.R;
import com.talnemex.widgets.ImageProgressBar;
import com.talnemex.widgets.PlayerPreference;

import java.util.HashMap;
import java.util.Map;

public class PlayerPreferenceViewHolder implements Animation.AnimationListener {
	public static final int PREFERENCE_BRIGHTNESS = 0;
	public static final int PREFERENCE_VOLUME = 1;
	private static final int DISPLAY_TIMEOUT = 1000;
	private static final Map<Integer, PlayerPreference> preferenceMap = new HashMap<Integer, PlayerPreference>() {
		{
			put(PREFERENCE_BRIGHTNESS, new PlayerPreference(R.drawable.brightness_min, R.drawable.brightness_max));
			put(PREFERENCE_VOLUME, new PlayerPreference(R.drawable.volume_min, R.drawable.volume_max));
		}
	};
	private View mView;
	private ImageProgressBar mViewFull;
	private ImageProgressBar mViewEmpty;
	private Animation mShowAnimation;
	private Animation mHideAnimation;
	/**
	 * Created with no Looper argument, so it posts to the thread that builds this holder; show and
	 * the hide run there.
	 */
	private Handler mHandler = new Handler();

	public PlayerPreferenceViewHolder(View view) {
		mView = view.findViewById(R.id.main);
		// Without a child with the id main, the whole view is shown and hidden.
		if (null == mView) {
			mView = view;
		}
		mViewFull = (ImageProgressBar) view.findViewById(R.id.view_full);
		mViewEmpty = (ImageProgressBar) view.findViewById(R.id.view_empty);
		mHideAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_animation_back);
		mShowAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_animation);
		mHideAnimation.setAnimationListener(this);
		// Lets callers get this holder back from the view.
		view.setTag(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mView.setVisibility(View.INVISIBLE);
	}

	public void show(int preferenceKey, float preferenceValue) {
		PlayerPreference preference = preferenceMap.get(preferenceKey);
		// Keys not in the map, anything other than 0 or 1, are ignored.
		if (null != preference) {
			removeCallback();

			mViewFull.setImageResource(preference.maxIconId);
			mViewEmpty.setImageResource(preference.minIconId);

			mViewFull.setProgress(preferenceValue);
			mViewEmpty.setProgress(preferenceValue);
			// Fades in only when not already visible, so updates during display don't restart the
			// animation.
			if (mView.getVisibility() != View.VISIBLE) {
				mView.setVisibility(View.VISIBLE);
				mView.startAnimation(mShowAnimation);
			}
			mHandler.postDelayed(mHideBrightness, DISPLAY_TIMEOUT);
		}
	}

	public void removeCallback() {
		mHandler.removeCallbacks(mHideBrightness);
	}

	private final Runnable mHideBrightness = new Runnable() {
		@Override
		public void run() {
			mView.startAnimation(mHideAnimation);
		}
	};
}
