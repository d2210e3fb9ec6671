/*
 * Binds one subscription into an item view. Its name goes into the title view, when the view has
 * one, and a click anywhere on the view sends the subscription's href to the page-call listener
 * with no extras.
 */
package com.talnemex.tv.market.ui.viewbinders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.tv.market.items.MarketSubscription;
import com.talnemex.tv.market.ui.fragments.OnPageCallListener;

/**
 * Binds one subscription into a subscription item view (market_details_subscrblock_item): its name as the title,
 * and a click that opens the subscription's page.
 */
public class SubscriptionBinder implements IViewBinder {
	private final MarketSubscription mSubscription;
	/**
	 * Read only when a click happens, so a listener set after bindView still takes effect; while
	 * it is null, clicks do nothing.
	 */
	private OnPageCallListener mListener;

	public SubscriptionBinder(MarketSubscription subscription) {
		mSubscription = subscription;
	}

	public void setOnPageCallListener(OnPageCallListener listener) {
		mListener = listener;
	}

	@Override
	public void bindView(View parent, LayoutInflater inflater) {
		final TextView title = (TextView) parent.findViewById(R.id.market_details_subscrblock_item_title);
		if (title != null) {
			title.setText(mSubscription.mName);
		}
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.Navigate(mSubscription.mHref, null);
				}
			}
		});
	}
}
