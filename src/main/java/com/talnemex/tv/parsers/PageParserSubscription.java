/*
 * Builds the detail page for a single subscription out of a SAX parse. registerParser creates a
 * fresh list and attaches three item parsers: one reports the subscription, the other two report
 * channels and categories into that shared list. When the subscription callback fires, the
 * subscription, the collected list and a localized title go into a Bundle, which is passed to
 * sendPage. The list field is cleared right after the send, so channel and category callbacks are
 * expected before the subscription callback.
 */
package com.talnemex.tv.parsers;

import android.os.Bundle;
import android.os.Parcelable;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.MarketCategory;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.MarketSubscription;

import java.net.URL;
import java.util.ArrayList;

public class PageParserSubscription extends PageParserBase
	implements ItemParserSubscription.OnNewSubscriptionListener, ItemParserChannel.OnNewContentListener, ItemParserCategory.OnNewCategoryListener {
	public final static String INTENT_FILTER = ".page_subscription";
	public static final String KEY_CHANNELS = "channels";
	public static final String KEY_SUBSCRIPTION = "subscription";
	public static final String KEY_TITLE = "title";
	public static final String KEY_INTENT_FILTER = "intentFilter";

    private static final String SUBSCRIPTION = XmlConst.makeFullName("response");
    private static final String ITEMS = XmlConst.makeFullName("response",  "subscription" ,
    		"items");
    /**
     * Channels and categories in the order they were reported; typed as Parcelable so both kinds
     * fit in one bundle entry.
     */
    private ArrayList<Parcelable> mChannels;
    
    /**
     * Resolved from the application resources once, when the parser is constructed.
     */
    private final String mSubscriptionDetailsTitle = Application.getAppResources().getString(R.string.subscription_details);
    
    public PageParserSubscription(com.talnemex.baselib.parsers.OnPageRecievedListener listener){
    	super(listener);
    }
    

	@Override
	@SuppressWarnings("unchecked")
	public void registerParser(final SAXPageParser base) {
		super.registerParser(base);
		final URL url = base.getUrl();
        
		// A new list on each registration keeps items from an earlier page out of this one.
		mChannels = new ArrayList<Parcelable>();
		// ITEM::subscription
		(new ItemParserSubscription(url, SUBSCRIPTION,this)).registerParser(base);

		// ITEMS::channels, categories
		(new ItemParserChannel(url, ITEMS,this)).registerParser(base);
		(new ItemParserCategory(url, ITEMS,this)).registerParser(base);
	}

	/**
	 * Packs the page from the subscription and everything collected so far; a null subscription
	 * still sends a page, only without a pageId.
	 */
	public void OnNewSubscription(MarketSubscription subs) {
		Bundle res = new Bundle();
		res.putParcelable(KEY_SUBSCRIPTION, subs);
		res.putParcelableArrayList(KEY_CHANNELS, mChannels);
		res.putString("title", mSubscriptionDetailsTitle);
		if (subs != null)
		res.putString("pageId", subs.mId);
		sendPage(res);
		// Releases the list once it has been handed over with the page.
		mChannels = null;
	}

	@Override
	public String getIntentFilter() {
		return INTENT_FILTER;
	}

	@Override
	public void OnNewContent(MarketChannel content) {
		// Channels and categories share one list, so their relative order from the document is
		// kept.
		mChannels.add(content);
	}

	public void onNewCategory(MarketCategory category) {
		mChannels.add(category);
	}
}
