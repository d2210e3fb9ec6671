/*
 * Builds a search results page from a response/search element. The start tag opens a new Bundle
 * holding the query and a fresh item list. The items child attaches channel, category and
 * subscription parsers that append to that list, and the end tag sends the Bundle under a fixed
 * page id.
 */
package com.talnemex.tv.parsers;

import android.os.Bundle;
import android.os.Parcelable;

import com.talnemex.baselib.parsers.OnPageRecievedListener;
import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.MarketCategory;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.MarketSubscription;
import com.talnemex.utils.SAXParser;

import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageParserSearch extends PageParserBase implements
		com.talnemex.tv.parsers.ItemParserChannel.OnNewContentListener, com.talnemex.tv.parsers.ItemParserCategory.OnNewCategoryListener,
		com.talnemex.tv.parsers.ItemParserSubscription.OnNewSubscriptionListener, SAXParser.XMLHandler {

	public static final String INTENT_FILTER = ".page_search_res";

	/**
	 * The query is stored under the key title, so receivers reading a title get the search text.
	 */
	public static final String KEY_QUERY = "title";
	public static final String KEY_ITEMS = "items";
	public static final String KEY_INTENT_FILTER = "intentFilter";

	private static final String QUERY = "query";

	private static final String S_ITEMS = XmlConst.makeFullName("response", "search", "items");
	private static final String S_SEARCH = XmlConst.makeFullName("response", "search");

	private ArrayList<Parcelable> mItems;
	private Bundle page;

	public PageParserSearch(OnPageRecievedListener listener) {
		super(listener);
	}

	@Override
	public void registerParser(final SAXPageParser base) {
		super.registerParser(base);
		final URL url = base.getUrl();
		base.addXmlHandler(S_SEARCH, this);
		final PageParserSearch search = this;
		// The item parsers are created each time an items element starts, all on the same path and
		// all reporting to this parser.
		base.addXmlHandler(S_ITEMS, new SAXParser.XMLStartHandler() {
			@Override
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				ItemParserChannel parser = new ItemParserChannel(url, S_ITEMS,
						search);
				parser.registerParser(base);
				ItemParserCategory parser2 = new ItemParserCategory(url, S_ITEMS, search);
				parser2.registerParser(base);
				ItemParserSubscription parser3 = new ItemParserSubscription(url, S_ITEMS, search);
				parser3.registerParser(base);
				return null;
			}
		});
	}

	@Override
	public String getIntentFilter() {
		return INTENT_FILTER;
	}

	@Override
	public void OnNewContent(MarketChannel content) {
		mItems.add(content);
	}

	@Override
	public void OnNewSubscription(MarketSubscription subs) {
		mItems.add(subs);
	}

	@Override
	public void onNewCategory(MarketCategory category) {
		mItems.add(category);
	}

	@Override
	public SAXParser.XMLEndHandler startElement(Attributes attr) {
		// The list must exist before any item callback, which holds because items is a child of
		// search.
		mItems = new ArrayList<Parcelable>();
		page = new Bundle();
		page.putString(KEY_QUERY, attr.getValue(QUERY));
		return this;
	}

	@Override
	public void endElement(String text) throws SAXException {
		page.putParcelableArrayList(KEY_ITEMS, mItems);
		// The id is fixed, so the result page's id does not depend on the request URL or the
		// query.
		page.putString(KEY_PAGE_ID, "search.xml");
		sendPage(page);
		mItems = null;
	}

}
