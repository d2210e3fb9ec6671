/*
 * Serves as the base for market fragments. On attach, it resolves the host activity as a
 * page-request listener and an item-browse listener via castActivity. Navigate handles purchase
 * extras itself by local broadcast. Otherwise it merges the extras into the activity Intent and
 * forwards the URL to the host.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.talnemex.baselib.fragment.BaseLibUiFragment;
import com.talnemex.tv.fragments.pages.OnItemBrowseListener;
import com.talnemex.tv.market.items.interfaces.ItemBrowsable;

public class MarketBaseUiFragment extends BaseLibUiFragment implements OnPageCallListener {

	protected OnMarketPageRequestListener mListener;
	private OnItemBrowseListener mBrowseListener;
	
	public interface OnMarketPageRequestListener {
		void urlSend(String url);
	}
	
	public void browseItem(ItemBrowsable item) {
		// Ignored if there is no browse listener or no item.
		if (mBrowseListener != null && item != null) {
			mBrowseListener.browseItem(item);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener    = castActivity(OnMarketPageRequestListener.class);
		mBrowseListener = castActivity(OnItemBrowseListener.class);
	}

	@Override
	public void Navigate(String url, Bundle extras) {
		 
		if (extras != null) {
			final Activity aa = getActivity();
			if (aa != null) {
				// A purchase is broadcast as ".handle_purchase" with productId and purchaseUrl.
				// The method then returns, so the URL is not forwarded.
				if (extras.containsKey("productId")) { //handle purchase explicitly
					final Intent ii = new Intent(".handle_purchase");
					ii.putExtra("productId", extras.getString("productId"));
					ii.putExtra("purchaseUrl", extras.getString("purchaseUrl"));
					LocalBroadcastManager.getInstance(aa).sendBroadcast(ii);
					return;
				}
				// Other extras are merged into the activity's Intent. The URL below is forwarded
				// even when extras are null or no activity is attached.
				aa.getIntent().putExtras(extras);	
			}
		}
		
		if (mListener != null) {
			mListener.urlSend(url);	
		}
	}
}
