/*
 * Builds the subscriptions list page from a SAX parse. The parser registers itself for the
 * subscriptions_page element, a text handler for its description child, and an item parser for its
 * subscriptions child that reports back through OnNewSubscription. Opening the page element starts
 * a new list and reads the title attribute. Closing it bundles the description, title, list and a
 * fixed page id, sends the bundle, and resets all three fields.
 */
package com.talnemex.tv.parsers;

import android.os.Bundle;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.MarketSubscription;
import com.talnemex.utils.SAXParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageParserSubscriptions extends PageParserBase 
	implements SAXParser.XMLHandler, ItemParserSubscription.OnNewSubscriptionListener{
	
	public static final String PAGE_ID = "Subscriptions page";
	public final static String INTENT_FILTER = ".page_subscriptions";
	public static final String KEY_ITEMS = "items";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESCRIPTION = "description";

	private static final String SUBSCRIPTIONS_PAGE = XmlConst.makeFullName("response", "subscriptions_page");
	
	private static final String S_SUBSCRIPTIONS = XmlConst.makeFullName("response", "subscriptions_page", "subscriptions");

	private static final String S_DESCRIPTION = XmlConst.makeFullName("response", "subscriptions_page",
			"description");
	/**
	 * Written by the description handler and read when subscriptions_page closes, which happens
	 * after all its children.
	 */
	private String mDescription;
	private static final String TITLE = "title";
	private ArrayList<MarketSubscription> mSubscriptions;
	private String mTitle;

    public PageParserSubscriptions(com.talnemex.baselib.parsers.OnPageRecievedListener mListener) {
		super(mListener);
	}
    
	@Override
	public String getIntentFilter() {
		return INTENT_FILTER;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		super.registerParser(base);
		
		// PAGE::subscriptions //
		base.addXmlHandler(SUBSCRIPTIONS_PAGE, this);
		
        // Returning itself as end handler lets this anonymous handler receive the element text in
        // endElement.
        base.addXmlHandler(S_DESCRIPTION, new SAXParser.XMLHandler() {
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
	             return this;
			}
			public void endElement(String text) throws SAXException {
	             mDescription = text;
			}
		});
        
        new ItemParserSubscription(base.getUrl(), S_SUBSCRIPTIONS, this).registerParser(base);
	}

	/**
	 * Runs when subscriptions_page opens; the list made here must exist before any subscription is
	 * reported.
	 */
	public SAXParser.XMLEndHandler startElement(Attributes attr) {
		mSubscriptions = new ArrayList<MarketSubscription>();
        mTitle = attr.getValue(TITLE);
        return this;
	}

	/**
	 * By the time the page element closes, the description and every subscription inside it have
	 * already been handled.
	 */
	public void endElement(String text) throws SAXException {
		Bundle page = new Bundle();
        
        page.putString(KEY_DESCRIPTION, mDescription);
        page.putString(KEY_TITLE, mTitle);
        page.putParcelableArrayList(KEY_ITEMS, mSubscriptions);

        // The page id is the fixed PAGE_ID constant, not taken from the document.
        page.putString("pageId", PAGE_ID);
		
        sendPage(page);
        // Reset so the next page starts without leftover data.
        mSubscriptions = null;
        mDescription = null;
        mTitle = null;
	}

	/**
	 * Relies on startElement having created the list, so subscriptions are expected only inside
	 * subscriptions_page.
	 */
	public void OnNewSubscription(MarketSubscription subs) {
		mSubscriptions.add(subs);
	}
}
