/*
 * Shows one grid page of market items. The arguments give the items, href and tag, and
 * onCreateView binds the items to a MarketGridAdapter inside a MarketGrid. onCreate registers a
 * local receiver for "add_all_free_ch" that runs subscribeOnAllFreeChannels. That method sends the
 * buy URL of each free, non-bookmarked channel through send, reusing the single mExtras bundle.
 */
package com.talnemex.tv.market.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.R;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.tv.market.ui.grid.MarketGrid;
import com.talnemex.tv.market.ui.grid.MarketGridAdapter;
import com.talnemex.utils.LogTv;

import java.util.ArrayList;
import java.util.List;

public class MarketPageGrid extends MarketBaseUiFragment {

	private static final String TAG = "MarketPageGrid";
	public static final String KEY_HREF = "href";
	public static final String KEY_TAG = "tag";
	public static final String KEY_ITEMS = "items";
	
	private static final String INTENT_KEY_URL = "url";
	private static final String INTENT_KEY_SEND_ONLY = "sendOnly";
	// ----- fragment instance management
	
	public MarketPageGrid() {
		LogTv.d(TAG, "Constructor");
		// Created once here and mutated by every send in subscribeOnAllFreeChannels.
		mExtras = new Bundle();
	}
	
	public static MarketPageGrid newInstance(ArrayList<ItemUi> items, String href) {
		final Bundle bb = new Bundle();
		// This factory sets no tag, so mTag stays null in the log lines.
		bb.putParcelableArrayList(KEY_ITEMS, items);
		bb.putString(KEY_HREF, href);
		MarketPageGrid mpg = new MarketPageGrid();
		mpg.setArguments(bb);
		return mpg;
	}

	public static MarketPageGrid newInstance(Bundle data) {
		MarketPageGrid mpg = new MarketPageGrid();
		mpg.setArguments(data);
		return mpg;
	}

	/**
	 * Only MarketChannel items are treated as channels. Of those, only free,
	 * non-bookmarked channels are queued.
	 */
	public void subscribeOnAllFreeChannels() {
		LogTv.d(TAG, "try to subscribe on all free channels");
		if (mItems != null) {
			List<String> urls = new ArrayList<String>();
			for (Parcelable pi: mItems) {
				if (pi instanceof MarketChannel) {
					MarketChannel ch = (MarketChannel) pi;
					if (ch.mIsFree && !ch.mIsBookmarked) {
						urls.add(ch.getBuyUrl());
					}
				}
			}
			
			// Every URL but the last is sent with sendOnly true; the last is sent with false. With
			// 3 URLs, n = 2: i = 0 and 1 send true, i = 2 sends false. With no URLs, n = -1,
			// nothing is sent, and the bundle keeps sendOnly set to true.
			mExtras.putBoolean(INTENT_KEY_SEND_ONLY, true);
			final int n = urls.size()-1;
			for (int i = 0; i <= n; i++) {
				final String url = urls.get(i);
				LogTv.d(TAG, "send subscribe. - " + url);
				// The same bundle is overwritten on each pass, so each send sees only the current
				// URL.
				mExtras.putString(INTENT_KEY_URL, url);
				if (i==n) {
					mExtras.putBoolean(INTENT_KEY_SEND_ONLY, false);	
				}
				send(mExtras);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTv.d(TAG, mTag + " onCreate");
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mTag   = args.getString(KEY_TAG);
			mHref  = args.getString(KEY_HREF);
			mItems = args.getParcelableArrayList(KEY_ITEMS);
		}
		
		// Registered in onCreate through the base class helper, so the broadcast works even before
		// the view exists.
		registerLocalReciever(new IntentFilter("add_all_free_ch"), new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				subscribeOnAllFreeChannels();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		LogTv.d(TAG, mTag + " on Resume. request = " + mRequestLoading);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	                         Bundle savedInstanceState) {
		LogTv.d(TAG, mTag + " onCreateView. request = " + mRequestLoading);

		View view = inflater.inflate(R.layout.market_marketgrid, container, false);


		mMarket = (MarketGrid)view.findViewById(R.id.market_marketgrid_grid);
		mMarket.setHasTopGutter(false);
		mAdapter = new MarketGridAdapter(getActivity());
		// Without items, the adapter is left with no data.
		if (mItems != null) {
			mAdapter.setData(mItems, this);
		}
		mAdapter.setShowCorpusStrip(true);
		mMarket.setAdapter(mAdapter);

		return view;
	}

	@Override
	public void onDestroyView() {
		if (mMarket != null) {
			// Lets the grid run its own teardown before the base class destroys the view.
			mMarket.onDestroyView();
		}
		super.onDestroyView();
	}

	// ----- instance variables
	private String mTag;
	private String mHref;
	private ArrayList<Parcelable> mItems;
	private MarketGrid mMarket;
	private MarketGridAdapter mAdapter;
	private boolean mRequestLoading = false;
	private final Bundle mExtras;
}
