/*
 * Wraps a VAST document as a page. The item parser under the vast path reports the parsed ad,
 * which is kept in mItem. Closing the vast element puts the ad into a Bundle with pageId "vast",
 * sends it and clears the field. If no ad was reported, the Bundle carries null under AdVast.
 */
package com.talnemex.tv.parsers;

import android.os.Bundle;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.AdVast;
import com.talnemex.utils.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageParserAdVast extends PageParserBase implements SAXParser.XMLHandler,
		ItemParserAdVast.OnNewAdVastListener {

	public static final String INTENT_FILTER = ".page_ad_vast";

	public static final String KEY_AD = "AdVast";

	private static final String VAST = XmlConst.makeFullName("vast");

	private AdVast mItem;

	public PageParserAdVast(com.talnemex.baselib.parsers.OnPageRecievedListener mListener) {
		super(mListener);
	}

	@Override
	public String getIntentFilter() {
		return INTENT_FILTER;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		super.registerParser(base);

		base.addXmlHandler(VAST, this);

		new ItemParserAdVast(base.getUrl(), VAST, this).registerParser(base);
	}

	@Override
	public SAXParser.XMLEndHandler startElement(Attributes attr) {
		return this;
	}

	@Override
	public void endElement(String v) throws SAXException {

		Bundle bb = new Bundle();
		bb.putParcelable(KEY_AD, mItem);
		bb.putString("pageId", "vast");

		sendPage(bb);

		mItem = null;
	}

	@Override
	public void onNewAdVast(AdVast item) {
		mItem = item;
	}

}
