/*
 * Builds the market page from a response/market element, optionally with a tab bar, a list of
 * mixed items and a category id. The tabs and items handlers create their lists and attach the
 * matching item parsers only when those child elements start. The callbacks below then append into
 * whichever list the current element opened. Closing the market element packs the title, category,
 * items, tabs and selected tab into a Bundle, sends it and clears the per-page state for the next
 * element.
 */
package com.talnemex.tv.parsers;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talnemex.baselib.parsers.OnPageRecievedListener;
import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.MarketCategory;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.MarketSubscription;
import com.talnemex.tv.market.items.MarketTab;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.tv.market.items.interfaces.ItemBase;
import com.talnemex.utils.SAXParser;

import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageParserMarket extends PageParserBase implements
		ItemParserTab.OnNewTabListener, ItemParserCategory.OnNewCategoryListener,
		ItemParserChannel.OnNewContentListener, ItemParserSubscription.OnNewSubscriptionListener,
		SAXParser.XMLHandler, ItemParserVodVideo.OnNewVodVideoListener {

	public static final String INTENT_FILTER = ".page_market";

	public static final String KEY_TABS = "tabs";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ITEMS = "items";
	public static final String KEY_SELECTED_TAB = "selTab";
	public static final String KEY_SELECTED_TAB_URL = "selTabUrl";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_CATEGORY_ID = "catId";
	public static final String KEY_INTENT_FILTER = "intentFilter";

	private static final String TITLE = "title";
	private static final String SUBCATEGORIES_WITH_PREVIEWS = "subcategories_with_previews";
	private static final String SUBCATEGORIES = "subcategories";
	private static final String VIDEOS_LIST = "videos_list";

	private static final String MARKET = XmlConst.makeFullName("response", "market");
	private static final String TABS = XmlConst.makeFullName("response", "market", "tabs");
	private static final String ITEMS = XmlConst.makeFullName("response", "market", "items");
	private static final String CATEGORY = XmlConst.makeFullName("response", "market", "category");

	/**
	 * Shadows the base class field of the same name; both are filled from base.getUrlString in
	 * registerParser.
	 */
	private String mUrl;
	private ArrayList<Parcelable> mItems;
	private ArrayList<MarketTab> mTabs;
	private String mSelTabUrl;
	private int mSelected;
	private String mTitle;
	private int mContentType;
	private String mCategoryId;

	public PageParserMarket(OnPageRecievedListener listener) {
		super(listener);
	}

	@Override
	public void registerParser(final SAXPageParser base) {
		super.registerParser(base);
		final URL url = base.getUrl();
		// Captured so the anonymous handlers can pass this parser as the listener to the item
		// parsers.
		final PageParserMarket market = this;
		mUrl = base.getUrlString();
		base.addXmlHandler(MARKET, this);
		base.addXmlHandler(TABS, new SAXParser.XMLStartHandler() {
			@Override
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				// The tab parser is registered here, at the tabs start, so a page without tabs
				// leaves mTabs null and endElement omits the tab keys.
				mTabs = new ArrayList<MarketTab>();
				ItemParserTab tabParser = new ItemParserTab(url, TABS, market);
				tabParser.registerParser(base);
				return null;
			}
		});
		base.addXmlHandler(ITEMS, new SAXParser.XMLStartHandler() {
			@Override
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				// One list collects channels, categories, subscriptions and VOD videos in the
				// order the parsers report them. Without an items element, mItems stays null and
				// the items key is left out.
				mItems = new ArrayList<Parcelable>();
				ItemParserChannel parser = new ItemParserChannel(url, ITEMS,
						market);
				parser.registerParser(base);
				ItemParserCategory catParser = new ItemParserCategory(url,
						ITEMS, market);
				catParser.registerParser(base);
				ItemParserSubscription subsParser = new ItemParserSubscription(
						url, ITEMS, market);
				subsParser.registerParser(base);
				ItemParserVodVideo vv = new ItemParserVodVideo(url, ITEMS, market);
				vv.registerParser(base);
				return null;
			}
		});
		base.addXmlHandler(CATEGORY, new SAXParser.XMLStartHandler() {
			@Override
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				mCategoryId = attr.getValue("id");
				return null;
			}
		});
	}

	@Override
	public void OnNewContent(MarketChannel content) {
		mItems.add(content);
	}

	@Override
	public void onNewCategory(MarketCategory category) {
		mItems.add(category);
	}

	@Override
	public void onNewVodVideo(VodVideo item) {
		mItems.add(item);
	}

	@Override
	public void onNewTab(MarketTab tab, boolean isSelected) {
		if (isSelected) {
			// The index is taken before the add, so it points at this tab: if the third tab is
			// selected, two tabs are already in the list and mSelected is 2. When several tabs are
			// flagged, the last one wins.
			mSelected = mTabs.size();
			mSelTabUrl = tab.mHref;
		}
		mTabs.add(tab);
	}

	@Override
	public void OnNewSubscription(MarketSubscription subs) {
		mItems.add(subs);
	}

	@Override
	public String getIntentFilter() {
		return INTENT_FILTER;
	}

	@Override
	public SAXParser.XMLEndHandler startElement(Attributes attr) {
		mTitle = attr.getValue(TITLE);
		final String uiLayout = attr.getValue("ui_layout");
		// content types: 0 - default, 1 - mixed, 2 - VOD videos
		if (TextUtils.isEmpty(uiLayout)) {
			mContentType = 0;
		} else if (TextUtils.equals(uiLayout, SUBCATEGORIES_WITH_PREVIEWS)) {
			mContentType = 1;
		} else if (TextUtils.equals(uiLayout, VIDEOS_LIST)) {
			mContentType = 2;
		} else {
			mContentType = 0;
		}
		return this;
	}

	@Override
	public void endElement(String text) throws SAXException {
		Bundle bb = new Bundle();
		bb.putString(KEY_TITLE, mTitle);
		bb.putString(KEY_CATEGORY_ID, mCategoryId);
		ItemBase parent = new MarketCategory(mUrl, mTitle, "", null, mCategoryId, mContentType);
		bb.putParcelable(KEY_CATEGORY, parent);
		if (mItems != null) {
			bb.putParcelableArrayList(KEY_ITEMS, mItems);
		}
		if (mTabs != null) {
			bb.putParcelableArrayList(KEY_TABS, mTabs);
			bb.putString(KEY_SELECTED_TAB_URL, mSelTabUrl);
			bb.putInt(KEY_SELECTED_TAB, mSelected);
		}
		sendPage(bb);
		// Clearing here keeps lists from one market element out of the next; mContentType is not
		// cleared because every start tag sets it.
		mTabs = null;
		mItems = null;
		mTitle = null;
		mSelected = 0;
		mSelTabUrl = null;
		mCategoryId = null;
	}
}
