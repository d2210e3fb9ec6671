/*
 * Minimal BaseActivity subclass that shows the activity_test layout, adds no fragments in either
 * hook and only logs the URLs passed to urlSend.
 */
package com.talnemex.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.talnemex.R;
import com.talnemex.tv.fragments.behave.BaseBehaveFragment;
import com.talnemex.tv.market.ui.fragments.MarketBaseUiFragment;

public class TestActivity extends BaseActivity implements BaseBehaveFragment.OnShowMessageListener, MarketBaseUiFragment.OnMarketPageRequestListener {

	private final static String TAG = TestActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so the fragment hooks run before this layout exists; here they
		// add nothing, so nothing depends on it.
		setContentView(R.layout.activity_test);
		
	}

	@Override
	protected void addUiFragments(FragmentManager manager) {
		
	}

	@Override
	protected void addNoUiFragments(FragmentManager manager) {
		
	}

	@Override
	public void urlSend(String url) {
		Log.d(TAG, url);
	}

}
