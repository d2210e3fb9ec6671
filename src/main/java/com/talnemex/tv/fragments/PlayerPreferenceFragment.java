/*
 * Builds its own small view, a name above a horizontal progress bar, which is hidden at first.
 * show fills and reveals it and schedules a hide after SHOW_TIME_MS. onPause hides it at once.
 */
package com.talnemex.tv.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnemex.baselib.fragment.BaseFragment;

/**
 * Shows for a moment the level of a player setting the user changes by a gesture: 0 brightness, 1 sound, as a
 * 0..1 fraction.
 */
public class PlayerPreferenceFragment extends BaseFragment {
	private static final long SHOW_TIME_MS = 1500;
	private static final String[] NAMES = {"Brightness", "Sound"};

	/**
	 * Handler() binds to the looper of the thread that creates the fragment.
	 */
	private final Handler mHandler = new Handler();
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			final View view = getView();
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	};
	private TextView mName;
	private ProgressBar mLevel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final LinearLayout view = new LinearLayout(inflater.getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		mName = new TextView(inflater.getContext());
		mLevel = new ProgressBar(inflater.getContext(), null, android.R.attr.progressBarStyleHorizontal);
		mLevel.setMax(100);
		view.addView(mName);
		view.addView(mLevel);
		view.setVisibility(View.GONE);
		return view;
	}

	public void show(int key, float value) {
		final View view = getView();
		if (view == null) {
			return;
		}
		// A key outside NAMES shows an empty name rather than throwing.
		mName.setText(key >= 0 && key < NAMES.length ? NAMES[key] : "");
		// value is clamped to 0..1 and scaled to the 0..100 bar. For example, 0.456 gives 46 and
		// 1.3 gives 100.
		mLevel.setProgress(Math.round(Math.max(0f, Math.min(1f, value)) * 100));
		view.setVisibility(View.VISIBLE);
		// Repeated calls restart the timer, so the view stays up until SHOW_TIME_MS after the last
		// change.
		mHandler.removeCallbacks(mHide);
		mHandler.postDelayed(mHide, SHOW_TIME_MS);
	}

	@Override
	public void onPause() {
		mHandler.removeCallbacks(mHide);
		// Cancels the pending hide and hides right away, so the overlay is not left showing while
		// paused.
		mHide.run();
		super.onPause();
	}
}
