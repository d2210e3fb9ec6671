/*
 * Turns a purchase broadcast into two analytics hits, a transaction and one item, which share the
 * order id from the intent. The price text is parsed once and its value and currency feed both
 * hits; nothing is sent when no tracker is available.
 */
package com.talnemex.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talnemex.app.Analytics;

public class EcommerceTracker extends BroadcastReceiver
{
	private final static String DEFAULT_CATEGORY = "In-app Subscription";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Tracker aTracker = TvTracker.getTracker();
		if (aTracker != null)
		{
			// Revenue and item price come from the same parsed value, so the transaction total
			// equals the price of its single, quantity-one item.
			Analytics.Price aPrice = Analytics.parsePrice(intent.getStringExtra("val"));
			aTracker.send(
				new HitBuilders.TransactionBuilder()
					.setTransactionId(intent.getStringExtra("ord"))
					.setAffiliation(DEFAULT_CATEGORY)
					.setRevenue(aPrice.getValue())
					.setTax(0)
					.setShipping(0.00)
					.setCurrencyCode(aPrice.getCurrency())
					.build()
			);
			aTracker.send(
				new HitBuilders.ItemBuilder()
					.setTransactionId(intent.getStringExtra("ord"))
					.setName(intent.getStringExtra("labl"))
					.setSku(intent.getStringExtra("sku"))
					.setCategory("In-app Subscription")
					.setPrice(aPrice.getValue())
					.setQuantity(1)
					.setCurrencyCode(aPrice.getCurrency())
					.build()
			);
		}
	}

}
