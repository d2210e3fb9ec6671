/*
 * Saves recent-search suggestions from an account page broadcast. When the action is
 * ".page_account", each item name in the bundle's "items" list is trimmed, lower-cased and stored
 * as a recent query under the suggestion provider's authority. After the first intent that carries
 * a bundle, whatever its action, the receiver unregisters itself from the local broadcast manager.
 */
package com.talnemex.app.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.content.LocalBroadcastManager;

import com.talnemex.app.TvSuggestionProvider;
import com.talnemex.tv.market.items.interfaces.ItemBase;

import java.util.ArrayList;

public class SearchSuggestionsCollector extends BroadcastReceiver {
	private final Context mContext;
	/**
	 * In query-only mode just the query text is stored, which is why saveRecentQuery gets null as
	 * its second argument.
	 */
	private static final int MODE = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;
	private static final String ACTION_ACCOUNT = ".page_account";
	private static final String ACTION_MARKET = ".page_market";

	public SearchSuggestionsCollector(Context ctx) {
		mContext = ctx;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle content = intent.getParcelableExtra("bundle");
		if (content != null) {
			String action = intent.getAction();
			if (ACTION_ACCOUNT.equals(action)) {
				handleAccount(content);
			}
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
		}
	}

	private void handleAccount(Bundle bundle) {
		ArrayList<ItemBase> channels = bundle.getParcelableArrayList("items");
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(mContext,
				TvSuggestionProvider.getAuthority(), MODE);
		for (ItemBase ch : channels) {
			suggestions.saveRecentQuery(ch.getName().trim().toLowerCase(),
					null);
		}
	}
}
