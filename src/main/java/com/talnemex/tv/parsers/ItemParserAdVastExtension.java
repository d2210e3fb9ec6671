/*
 * Collects VAST extensions into the inline ad. Each extension element starts a new
 * AdVastExtension, typed by its type attribute and appended to the ad's list. Tracking entries
 * found directly under the extension, or under its custom tracking child, reach this parser
 * through the tracking callback and are appended to the current extension. That field is shared
 * state, so each tracking entry lands on the most recently opened extension.
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.market.items.AdTracking;
import com.talnemex.tv.market.items.AdVastExtension;
import com.talnemex.tv.market.items.AdVastInLine;
import com.talnemex.utils.SAXParser;

import java.net.URL;

import org.xml.sax.Attributes;

/**
 * Adds one AdVastExtension per extension element under the base path (its type attribute) to the VAST ad, with
 * the tracking entries it holds.
 */
public class ItemParserAdVastExtension extends ItemParserBase implements ItemParserAdTracking.OnNewAdTrackingListener {
	private static final String EXTENSION = XmlConst.makeFullName(XmlConst.EXTENSION);

	private final AdVastInLine mInLine;
	private AdVastExtension mExtension;

	public ItemParserAdVastExtension(URL baseUrl, String baseXml, AdVastInLine inLine) {
		super(baseUrl, baseXml);
		mInLine = inLine;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		base.addXmlHandler(mBaseXml + EXTENSION, new SAXParser.XMLStartHandler() {
			@Override
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				mExtension = new AdVastExtension(attr.getValue(TYPE));
				mInLine.mExtensions.add(mExtension);
				return null;
			}
		});
		new ItemParserAdTracking(mBaseUrl, mBaseXml + EXTENSION, this).registerParser(base);
		new ItemParserAdTracking(mBaseUrl, mBaseXml + EXTENSION + XmlConst.makeFullName(XmlConst.CUSTOM_TRACKING), this)
				.registerParser(base);
	}

	@Override
	public void onNewADTracking(AdTracking tracking) {
		// Tracking entries that arrive before any extension has started are dropped.
		if (mExtension != null) {
			mExtension.mExtensions.add(tracking);
		}
	}
}
