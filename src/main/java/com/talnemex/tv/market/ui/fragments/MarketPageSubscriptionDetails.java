/*
 * Builds a subscription details page from the fragment arguments: onCreate turns a parcelable
 * subscription and a channel list into up to two view binders, and onCreateView inflates the
 * layout and lets each binder that exists fill it. Binders are built before any view exists, so
 * the view step only needs to check them for null.
 */
package com.talnemex.tv.market.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.tv.market.items.MarketSubscription;
import com.talnemex.tv.market.ui.viewbinders.IViewBinder;
import com.talnemex.tv.market.ui.viewbinders.SubscriptionBinder;

import java.util.List;

public class MarketPageSubscriptionDetails extends MarketBaseUiFragment
{
	/**
	 * Argument keys; because they are private, callers building the Bundle for newInstance must
	 * use these same strings.
	 */
	private static final String KEY_SUBSCRIPTION = "subscription";
	private static final String KEY_CHANNELS = "channels";

	private SubscriptionBinder mSubBinder;

	private IViewBinder mContainerBinder;

	public static MarketPageSubscriptionDetails newInstance(Bundle args)
	{
		MarketPageSubscriptionDetails sd = new MarketPageSubscriptionDetails();
		sd.setArguments(args);
		return sd;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
		{
			MarketSubscription subscription = args.getParcelable(KEY_SUBSCRIPTION);
			List<Parcelable> channels = args.getParcelableArrayList(KEY_CHANNELS);
			String description;
			if (subscription != null)
			{
				mSubBinder = new SubscriptionBinder(subscription);
				mSubBinder.setOnPageCallListener(this);
				description = subscription.mDescription;
			}
			else
			{
				// Without a subscription, the channel binder still gets a non-null, empty
				// description.
				description = new String();
			}

			if (channels != null)
			{
				// The channel binder is created only when a channel list was passed, and it
				// reports page calls to this fragment.
				mContainerBinder = Application.getInstance().getMarketUiFactory2()
						.makeSubscriptionDetailsBinder(description, channels, this);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.market_details_subscription, container, false);

		if (mSubBinder != null)
		{
			mSubBinder.bindView(v, inflater);
		}

		if (mContainerBinder != null)
		{
			mContainerBinder.bindView(v, inflater);
		}

		handleTiledBack(v.findViewById(R.id.market_details_subscription_scrollcontainer));

		return v;
	}
}
