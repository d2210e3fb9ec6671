package com.talnemex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.talnemex.baselib.app.ApplicationBase;

/**
 * Sends analytics events as local broadcasts; googleanalytics.LibraryInit registers the
 * trackers that receive them (EventsTracker reads the extras).
 */
public final class Analytics {
	private static final String INTENT_FILTER_ACTION = "if_analytics_action";
	private static final String INTENT_FILTER_TIMINGS = "if_analytics_timings";
	private static final String KEY_EXTRA_CATEGORY = "cat";
	private static final String KEY_EXTRA_ACTION = "act";
	private static final String KEY_EXTRA_LABEL = "labl";
	private static final String KEY_EXTRA_VALUE = "val";

	private Analytics() {
	}

	public static void sendAction(String category, String action, String label, long value) {
		final Intent intent = new Intent(INTENT_FILTER_ACTION);
		intent.putExtra(KEY_EXTRA_CATEGORY, category);
		intent.putExtra(KEY_EXTRA_ACTION, action);
		intent.putExtra(KEY_EXTRA_LABEL, label);
		intent.putExtra(KEY_EXTRA_VALUE, value);
		LocalBroadcastManager.getInstance(ApplicationBase.getInstance()).sendBroadcast(intent);
	}

	public static void sendEvent(com.talnemex.analytics.AnalyticsEvent event) {
		com.talnemex.libcommonutils.AnalyticsSender.send(event);
	}

	/**
	 * An "Open page" action labelled with the page's url.
	 */
	public static void sendActionOpenPage(String category, Bundle page) {
		sendAction(category, "Open page", page != null ? page.getString("url") : null, 0L);
	}
	/** The signed-in user's id, for trackers that tie events to a user. */
	public static void setUserId(String userId) {
		final Intent intent = new Intent(INTENT_FILTER_USER_ID);
		intent.putExtra(KEY_EXTRA_USER_ID, userId);
		LocalBroadcastManager.getInstance(ApplicationBase.getInstance()).sendBroadcast(intent);
	}

	/** A screen view, reported as a page_view event named by the page. */
	public static void sendView(String page) {
		sendEvent(com.talnemex.analytics.AnalyticsEvents.INSTANCE.pageView(page, page));
	}

	/** Offers a content page for indexing; null (content that is not indexed) sends nothing. */
	public static void sendIndex(com.talnemex.libcommonutils.index.ContentIndex index) {
		if (index == null) return;
		final java.util.Map<String, Object> params = new java.util.HashMap<>();
		params.put("slug", index.getSlug());
		params.put("path", index.getPath());
		params.put("title", index.getTitle());
		sendEvent(new com.talnemex.analytics.AnalyticsEvent("content_index", params));
	}

	/** A timing (interval) named in a category, for googleanalytics' TimingsTracker. */
	public static void sendTiming(String category, long interval, String name, String label) {
		final Intent intent = new Intent(INTENT_FILTER_TIMINGS);
		intent.putExtra(KEY_EXTRA_CATEGORY, category);
		intent.putExtra(KEY_EXTRA_VALUE, interval);
		intent.putExtra(KEY_EXTRA_ACTION, name);
		intent.putExtra(KEY_EXTRA_LABEL, label);
		LocalBroadcastManager.getInstance(ApplicationBase.getInstance()).sendBroadcast(intent);
	}

	/** The install campaign (the store's "referrer" extra of the given intent), as an action of its own. */
	public static void sendCompaign(android.content.Context context, Intent intent) {
		final Intent action = new Intent(INTENT_FILTER_ACTION);
		action.putExtra(KEY_EXTRA_CATEGORY, "Campaign");
		action.putExtra(KEY_EXTRA_ACTION, "Install referrer");
		action.putExtra(KEY_EXTRA_LABEL, intent.getStringExtra("referrer"));
		action.putExtra(KEY_EXTRA_VALUE, 0L);
		LocalBroadcastManager.getInstance(context).sendBroadcast(action);
	}

	private static final String INTENT_FILTER_USER_ID = "if_analytics_user_id";
	private static final String KEY_EXTRA_USER_ID = "uid";

	private static final String INTENT_FILTER_ECOMMERCE = "if_analytics_ecommerce";
	private static final String KEY_EXTRA_ORDER = "ord";
	private static final String KEY_EXTRA_SKU = "sku";

	/**
	 * Reports a completed purchase; price is the store's display price, such as "$0.99" or "1 299,00 руб.".
	 */
	public static void sendEcommerce(String orderId, String sku, String title, String price) {
		final Intent intent = new Intent(INTENT_FILTER_ECOMMERCE);
		intent.putExtra(KEY_EXTRA_ORDER, orderId);
		intent.putExtra(KEY_EXTRA_SKU, sku);
		intent.putExtra(KEY_EXTRA_LABEL, title);
		intent.putExtra(KEY_EXTRA_VALUE, price);
		LocalBroadcastManager.getInstance(ApplicationBase.getInstance()).sendBroadcast(intent);
	}

	/** An amount and the currency sign or code written beside it. */
	public static final class Price {
		private final double mValue;
		private final String mCurrency;

		Price(double value, String currency) {
			mValue = value;
			mCurrency = currency;
		}

		public double getValue() {
			return mValue;
		}

		public String getCurrency() {
			return mCurrency;
		}
	}

	/**
	 * Splits a display price into its amount and currency: the last comma or point followed by one or two digits
	 * at the end of the amount is the decimal mark, other separators group thousands. No amount gives 0.
	 */
	public static Price parsePrice(String price) {
		if (price == null) return new Price(0, "");
		final String currency = price.replaceAll("[0-9.,\\s\u00a0]", "").trim();
		String amount = price.replaceAll("[^0-9.,]", "");
		amount = amount.replaceAll("^[.,]+|[.,]+$", "");
		final int mark = Math.max(amount.lastIndexOf('.'), amount.lastIndexOf(','));
		if (mark >= 0 && amount.length() - mark - 1 <= 2) {
			amount = amount.substring(0, mark).replaceAll("[.,]", "") + "." + amount.substring(mark + 1);
		} else {
			amount = amount.replaceAll("[.,]", "");
		}
		double value = 0;
		try {
			if (amount.length() > 0) value = Double.parseDouble(amount);
		} catch (NumberFormatException ignored) {
		}
		return new Price(value, currency);
	}
}
