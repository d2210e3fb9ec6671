/*
 * Turns the parsed items of a market page into grid items and detail-page view binders. makeItems
 * picks a grid item class by each item's runtime type and gives every item the same page-call
 * listener. The detail methods collect binders in display order and wrap them with group into one
 * binder.
 */
package com.talnemex.tv.market.ui;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.talnemex.R;
import com.talnemex.tv.market.items.Image;
import com.talnemex.tv.market.items.MarketCategory;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.MarketSubscription;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.tv.market.ui.fragments.OnPageCallListener;
import com.talnemex.tv.market.ui.grid.MarketGridItem;
import com.talnemex.tv.market.ui.grid.items.ItemCategory;
import com.talnemex.tv.market.ui.grid.items.ItemCategoryWithoutImage;
import com.talnemex.tv.market.ui.grid.items.ItemContent;
import com.talnemex.tv.market.ui.grid.items.ItemMovieVideo;
import com.talnemex.tv.market.ui.grid.items.ItemSubscription;
import com.talnemex.tv.market.ui.viewbinders.IViewBinder;
import com.talnemex.tv.market.ui.viewbinders.TextBlockBinder;
import com.talnemex.tv.market.ui.viewbinders.VodTimeDurationBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the market pages' views from the parsed page items: the grid's items (channels as content items, videos as movie items,
 * categories with or without a logo, subscriptions), and the blocks of the video and subscription details pages.
 */
public class MarketUiFactory2 {

	public List<MarketGridItem> makeItems(List<Parcelable> data, OnPageCallListener listener) {
		final List<MarketGridItem> items = new ArrayList<MarketGridItem>();
		// A null list yields an empty list rather than null, so callers can iterate without a
		// check.
		if (data == null) {
			return items;
		}
		// Items of any other type are skipped, so the result can be shorter than data while
		// keeping the order of the rest.
		for (Parcelable p : data) {
			if (p instanceof MarketChannel) {
				final MarketChannel ch = (MarketChannel) p;
				// A channel without a rating shows 0; its logo is the first of its logos, or empty
				// text when it has none.
				final float rating = ch.mRating != null ? ch.mRating.mValue : 0f;
				final ItemContent item = new ItemContent(logoUrl(ch.mLogos), ch.mName, ch.mDescription, "", rating, ch.mHref);
				item.setOnPageCallListener(listener);
				items.add(item);
			} else if (p instanceof VodVideo) {
				final ItemMovieVideo item = new ItemMovieVideo((VodVideo) p);
				item.setOnPageCallListener(listener);
				items.add(item);
			} else if (p instanceof MarketCategory) {
				final MarketCategory c = (MarketCategory) p;
				// The image item is used only when the category has a logo with a non-empty url;
				// otherwise the item without image gets empty text for its url.
				final ItemCategory item = c.mLogo != null && !TextUtils.isEmpty(c.mLogo.mUrl)
						? new ItemCategory(c.mId, c.mLogo.mUrl, c.mName, c.mHref)
						: new ItemCategoryWithoutImage(c.mId, "", c.mName, c.mHref);
				item.setOnPageCallListener(listener);
				items.add(item);
			} else if (p instanceof MarketSubscription) {
				final ItemSubscription item = new ItemSubscription((MarketSubscription) p);
				item.setOnPageCallListener(listener);
				items.add(item);
			}
		}
		return items;
	}

	/** The subscription's description, then the names of its channels. */
	public IViewBinder makeSubscriptionDetailsBinder(String description, List<Parcelable> channels,
			OnPageCallListener listener) {
		final List<IViewBinder> binders = new ArrayList<IViewBinder>();
		binders.add(new TextBlockBinder(R.id.market_details_blocks, null, description));
		final StringBuilder names = new StringBuilder();
		// channels must not be null here. Only MarketChannel items add names, joined by ", ", so
		// channels A, B and C give "A, B, C".
		for (Parcelable p : channels) {
			if (p instanceof MarketChannel) {
				if (names.length() > 0) {
					names.append(", ");
				}
				names.append(((MarketChannel) p).mName);
			}
		}
		// With no channel names the second block is left out and only the description shows.
		if (names.length() > 0) {
			binders.add(new TextBlockBinder(R.id.market_details_blocks, null, names.toString()));
		}
		return group(binders);
	}

	/** The video's date and duration, then its description. */
	public IViewBinder makeVodDetailBinders(VodVideo video) {
		final List<IViewBinder> binders = new ArrayList<IViewBinder>();
		binders.add(new VodTimeDurationBinder(R.id.market_details_blocks, video.mDate, video.mDuration));
		binders.add(new TextBlockBinder(R.id.market_details_blocks, null, video.mDescription));
		return group(binders);
	}

	private static String logoUrl(List<Image> logos) {
		return logos == null || logos.isEmpty() ? "" : logos.get(0).mUrl;
	}

	private static IViewBinder group(final List<IViewBinder> binders) {
		// The returned binder keeps the list, so each bindView call binds every block again, in
		// list order, onto the same parent.
		return new IViewBinder() {
			@Override
			public void bindView(View parent, LayoutInflater inflater) {
				for (IViewBinder binder : binders) {
					binder.bindView(parent, inflater);
				}
			}
		};
	}
}
