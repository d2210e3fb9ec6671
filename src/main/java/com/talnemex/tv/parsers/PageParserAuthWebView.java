/*
 * Builds a web-view page from a response/webview element. The element's title and href attributes
 * go into a Bundle, and events under its events child are gathered into a list. The finished
 * Bundle is sent when the element closes. The title doubles as the page id, so sendPage keeps it
 * instead of deriving one from the URL.
 */
package com.talnemex.tv.parsers;

import android.os.Bundle;

import com.talnemex.baselib.parsers.OnPageRecievedListener;
import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.Event;
import com.talnemex.utils.SAXParser;
import com.talnemex.utils.Util;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageParserAuthWebView extends PageParserBase implements
		SAXParser.XMLHandler, ItemParserEvent.OnNewEventListener {
	
	public static final String INTENT_FILTER = ".handle_menu_action";
	
	public static final String KEY_TITLE = "title";
	public static final String KEY_HREF = "href";
	public static final String KEY_EVENTS = "items";
	
	private static final String TITLE = "title";

	private static final String R_WEBVIEW = XmlConst.makeFullName("response", "webview");
	private static final String R_EVENTS = XmlConst.makeFullName("response", "webview", "events");

	
	private final String mParentUrl;
	private Bundle mPage;
	private ArrayList<Event> mEvents;
	
	public PageParserAuthWebView(OnPageRecievedListener listener, String parentUrl) {
		super(listener);
		mParentUrl = parentUrl;
	}
	
	@Override
	public void registerParser(SAXPageParser base) {
		// The base call must run first because it sets mBaseUrl, which the event parser receives
		// on the next line.
		super.registerParser(base);
		base.addXmlHandler(R_WEBVIEW, this);
		new ItemParserEvent(mBaseUrl, R_EVENTS, mParentUrl, this)
			.registerParser(base);
	}

	@Override
	public String getIntentFilter() {
		return INTENT_FILTER;
	}

	@Override
	public SAXParser.XMLEndHandler startElement(Attributes attr) {
		// A fresh list is made for each element; onNewEvent relies on it existing, which holds
		// because events are children reported between this start and the matching end.
		mEvents = new ArrayList<Event>(8);
		mPage = new Bundle();
		{
			final String title = attr.getValue(TITLE);
			mPage.putString(KEY_TITLE, title);
			mPage.putString(KEY_PAGE_ID, title);
		}
		{
			final String href = Util.ConvertUrl(mBaseUrl, attr.getValue(KEY_HREF));
			mPage.putString(KEY_HREF, href);
		}
		return this;
	}

	@Override
	public void endElement(String text) throws SAXException {
		mPage.putParcelableArrayList(KEY_EVENTS, mEvents);
		sendPage(mPage);
		mPage = null;
		mEvents = null;
	}

	@Override
	public void onNewEvent(Event item) {
		mEvents.add(item);
	}

}
