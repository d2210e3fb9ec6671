/*
 * Action bar that shows only a title, with empty search hooks. Title changes are debounced: each
 * setTitle cancels any pending update and schedules a new one 200 ms later, so when titles arrive
 * in quick succession only the last one is shown.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talnemex.R;

public class MainActionBar extends MarketActionBarAbstract {
	
	private String mCurrentText;
	private TextView mTitle;
	private View mSearchButton;
	private EditText mSearchQuery;
	private Handler mHandler;
	
	private static final int DELAY_SET_TITLE = 200;
	
	private final Runnable mSetTitle = new Runnable() {
		
		@Override
		public void run() {
			// mTitle is null until onCreateView runs, so an update posted earlier does nothing.
			if (mTitle != null) {
				mTitle.setText(mCurrentText);
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// setTitle uses this handler, so it may only be called after the fragment is attached.
		mHandler = new Handler();
	}

	@Override
	public void setTitle(String title) {
		// If titles A and B are set 100 ms apart, A's update is cancelled and only B appears, 200
		// ms after it was set.
		mHandler.removeCallbacks(mSetTitle);
		mCurrentText = title;
		mHandler.postDelayed(mSetTitle, DELAY_SET_TITLE);
	}

	@Override
	protected void initSearch() {
	}

	@Override
	protected void handleSearchQuery() {
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.action_bar_main_activity, container, false);
		
		mTitle = ((TextView) view.findViewById(android.R.id.title));
		
		return view;
	}
}
