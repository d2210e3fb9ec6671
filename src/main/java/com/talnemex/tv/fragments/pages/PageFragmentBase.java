package com.talnemex.tv.fragments.pages;

import android.app.Activity;

import com.talnemex.app.Application;
import com.talnemex.tv.market.ui.fragments.MarketBaseUiFragment;
import com.talnemex.utils.imagemanager.ImageManager;

/**
 * Base of the market's detail pages: a market fragment that has the app's image manager once attached.
 */
public abstract class PageFragmentBase extends MarketBaseUiFragment {
	protected ImageManager mImageManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mImageManager = Application.getInstance().getImageManager();
	}
}
