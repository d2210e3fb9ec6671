/*
 * Routes a search-result bundle from the "bundle" extra to one outcome. An empty or missing
 * "items" list sends a not-found message. A single MarketChannel is re-sent as a channel page
 * broadcast, and any other non-empty list is re-sent as a market page broadcast. The checks run in
 * that order, and the first one that reports handled aborts the ordered broadcast. Re-sent intents
 * reuse the incoming intent object.
 */
package com.talnemex.app.recievers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.talnemex.R;
import com.talnemex.tv.market.items.MarketChannel;

import java.util.List;

public class SearchResultReciever extends BaseBroadcastReciever {
	/**
	 * Used both for string lookup and for re-sending broadcasts; this is the context given at
	 * construction, not the one passed to onReceive.
	 */
	private final Context mContext;

	public SearchResultReciever(Context ctx) {
		mContext = ctx;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle searchRes = intent
				.getBundleExtra("bundle");
		if (searchRes != null) {
			if (checkForEmptySearchResult(searchRes)) {
				abortBroadcast();
			} else if (checkForOneMarketChannelResult(searchRes, intent)) {
				abortBroadcast();
			} else if (checkForMarketGrid(searchRes, intent)) {
				abortBroadcast();
			}
		}

	}

	private boolean checkForEmptySearchResult(Bundle page) {
		List<Parcelable> items = page
				.getParcelableArrayList("items");
		boolean isEmpty;
		if (items == null || items.size() == 0) {
			Intent intent = createSendMessageIntent(mContext
					.getString(R.string.not_found));
			sendIntentGlobal(intent);
			isEmpty = true;
		} else {
			isEmpty = false;
		}
		return isEmpty;
	}

	private boolean checkForOneMarketChannelResult(Bundle page, Intent intent) {
		boolean handled = true;
		List<Parcelable> items = page
				.getParcelableArrayList("items");
		if (items == null || items.size() == 1) {
			Parcelable item = items.get(0);
			// Only a MarketChannel item goes to the channel page; any other single item falls
			// through to the market grid.
			if (item instanceof MarketChannel) {
				// send to react to channel page change
				page.putParcelable("channel", item);
				page.putString("intentFilter",
						".page_channel");
				// Changing the action and re-sending the same intent lets channel-page receivers
				// pick it up. The "bundle" extra travels along with the keys added above.
				intent.setAction(".page_channel");
				sendIntentGlobal(intent);
				return handled;
			}
		}
		return false;
	}

	private boolean checkForMarketGrid(Bundle page, Intent intent) {
		List<Parcelable> items = page
				.getParcelableArrayList("items");
		boolean handled;
		if (items == null || items.size() > 0) {
			page.putString("intentFilter", ".page_market");
			intent.setAction(".page_market");
			sendIntentGlobal(intent);
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Tags the intent "cached" and sends it as an ordered broadcast with no required permission,
	 * so later receivers can abort it the same way this one does.
	 */
	private void sendIntentGlobal(Intent intent) {
		intent.putExtra("intentTag", "cached");
		mContext.sendOrderedBroadcast(intent, null);
	}
}
