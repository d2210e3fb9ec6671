/*
 * Reports a MarketTab for each tab element under the base path when the element ends. The tab
 * takes the element's text as its name, plus the href and type read at the start tag, and is
 * flagged selected when selected="true".
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.market.items.MarketTab;
import com.talnemex.utils.SAXParser.XMLElementHandler;
import com.talnemex.utils.SAXParser.XMLEndHandler;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reports one MarketTab per tab element under the base path: its name (the element's text), href and type, and
 * whether it is the selected tab (selected="true").
 */
public class ItemParserTab extends ItemParserBase {

	public interface OnNewTabListener {
		void onNewTab(MarketTab tab, boolean isSelected);
	}

	private final OnNewTabListener mListener;

	public ItemParserTab(URL baseUrl, String baseXml, OnNewTabListener listener) {
		super(baseUrl, baseXml);
		mListener = listener;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		base.addXmlHandler(mBaseXml + XmlConst.makeFullName(XmlConst.TAB), new XMLElementHandler() {
			// These hold values between the start and end tags of one tab; a single handler
			// instance is reused for every tab.
			private String mHref;
			private String mType;
			private boolean mSelected;

			@Override
			public XMLEndHandler startElement(Attributes attr) {
				mHref = Util.ConvertUrl(mBaseUrl, attr.getValue(HREF));
				mType = attr.getValue(TYPE);
				// Compared without case, so "TRUE" also counts; a missing or any other value gives
				// false.
				mSelected = TRUE.equalsIgnoreCase(attr.getValue(XmlConst.SELECTED));
				return this;
			}

			@Override
			public void endElement(String body) throws SAXException {
				mListener.onNewTab(new MarketTab(body, mHref, mType), mSelected);
			}
		});
	}
}
