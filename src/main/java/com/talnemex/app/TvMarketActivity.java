/*
 * Adds one MarketEventsHandler worker, made by ApplicationBase.getSupportFragment, and answers its
 * page events. Expandable lists and VOD lists go through setContainerFragment into the content
 * view as the VOD categories fragment; titles and messages go to the activity. The other page
 * events do nothing.
 */
package com.talnemex.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.baselib.app.BaseActivity;
import com.talnemex.tv.fragments.behave.MarketEventsHandler;

/**
 * Market screen, opened for market pages: MarketEventsHandler follows the pages and this activity
 * shows them in its content.
 */
public class TvMarketActivity extends BaseActivity implements MarketEventsHandler.OnMarketEventsListener {

	@Override
	protected void addNoUiFragments(FragmentManager fm) {
		// The tag check keeps a recreated activity, whose fragments come back restored, from
		// getting a second handler.
		if (fm.findFragmentByTag(FragmentTags.MARKET_EVENTS_HANDLER) == null) {
			fm.beginTransaction()
					.add(ApplicationBase.getSupportFragment(FragmentTags.MARKET_EVENTS_HANDLER, this), FragmentTags.MARKET_EVENTS_HANDLER)
					.commit();
		}
	}

	@Override
	protected void addUiFragments(FragmentManager fm) {
	}

	@Override
	public void onExpandableListOpen(Bundle page) {
		setContainerFragment(page, FragmentTags.MARKET_VOD_CATEGORIES, android.R.id.content);
	}

	@Override
	public void onVodListOpen(Bundle page) {
		// VOD lists take the expandable list's path, so both page kinds end up in the same VOD
		// categories fragment.
		onExpandableListOpen(page);
	}

	@Override
	public void onGridPageOpen(Bundle items) {
	}

	@Override
	public void onPagerOpen(Bundle pages) {
	}

	@Override
	public void onSubscriptionPageOpen(Bundle page) {
	}

	@Override
	public void onSubscriptionsPageOpen(Bundle page) {
	}

	@Override
	public void onChannelPageOpen(Bundle pages) {
	}

	@Override
	public void onContentDataRecieve(Bundle data) {
	}

	@Override
	public void onSetTitle(String title) {
		setTitle(title);
	}

	@Override
	public void showMessage(String message) {
		showMessage(message, true);
	}
}
