/*
 * Reports each tracking element as an AdTracking. The start handler creates it from the lowercased
 * event attribute. The end handler, which the same object receives because startElement returns
 * this, stores the element body as its data, notifies the listener and drops the reference.
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.AdTracking;
import com.talnemex.utils.SAXParser.XMLEndHandler;
import com.talnemex.utils.SAXParser.XMLHandler;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemParserAdTracking extends ItemParserBase {

	public interface OnNewAdTrackingListener {
		void onNewADTracking(AdTracking ad);
	}

	private static final String TRACKING = XmlConst.makeFullName("tracking");

	private static final String EVENT = "event";

	private final OnNewAdTrackingListener mListener;

	/**
	 * Holds only the tracking element currently open, null between elements.
	 */
	private AdTracking mAdTracking;

	public ItemParserAdTracking(URL base, String baseXml, OnNewAdTrackingListener listener) {
		super(base, baseXml);
		mListener = listener;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		base.addXmlHandler(mBaseXml + TRACKING, new XMLHandler() {

			@Override
			public XMLEndHandler startElement(Attributes attr) {
				String event = attr.getValue(EVENT).toLowerCase();
				mAdTracking = new AdTracking(event);
				return this;
			}

			@Override
			public void endElement(String body) throws SAXException {
				mAdTracking.mData = body;
				mListener.onNewADTracking(mAdTracking);
				mAdTracking = null;
			}

		});
	}

}
