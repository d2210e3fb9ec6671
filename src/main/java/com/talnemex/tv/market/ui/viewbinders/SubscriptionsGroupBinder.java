/*
 * Builds a subscriptions block holding one item per collected SubscriptionBinder. Each item is
 * inflated from the item layout and filled by its binder.
 */
package com.talnemex.tv.market.ui.viewbinders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.R;
import com.talnemex.tv.market.items.MarketSubscription;
import com.talnemex.tv.market.ui.fragments.OnPageCallListener;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsGroupBinder extends BaseBinder {
	private final List<SubscriptionBinder> mSubsBinders = new ArrayList<SubscriptionBinder>();
	private OnPageCallListener mOnPageCallListener;

	public SubscriptionsGroupBinder(int parentLayoutId) {
		super(parentLayoutId, R.layout.market_details_subscrblock);
	}

	public void addSubscription(SubscriptionBinder binder) {
		mSubsBinders.add(binder);
	}

	public void addSubscription(MarketSubscription sub) {
		mSubsBinders.add(new SubscriptionBinder(sub));
	}

	public void setOnPageCallListener(OnPageCallListener listener) {
		mOnPageCallListener = listener;
	}

	@Override
	public void bindData(View v, LayoutInflater inflater) {
		ViewGroup container = (ViewGroup) v.findViewById(R.id.market_details_subscrblock_container);
		for (SubscriptionBinder subscr : mSubsBinders) {
			// The group's listener is pushed to every child at bind time, so setOnPageCallListener
			// must be called before bindView to reach them.
			subscr.setOnPageCallListener(mOnPageCallListener);
			// With attachToRoot false the item is inflated detached. Its binder fills it, then
			// addView attaches it, keeping the list order.
			View item = inflater.inflate(R.layout.market_details_subscrblock_item, container, false);
			subscr.bindView(item, inflater);
			container.addView(item);
		}
	}

	@Override
	public void bindView(View parent, LayoutInflater inflater) {
		// With no subscriptions added, the whole block is skipped.
		if (mSubsBinders.size() > 0) {
			super.bindView(parent, inflater);
		}
	}

}
