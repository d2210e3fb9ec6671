/*
 * Registers one handler for tracking elements under trackingevents at the base path. The start tag
 * maps the event attribute to an event code, and the end tag appends a tracking event with that
 * code and the resolved url to the inline ad. The linear and non-linear parsers call this
 * registration before they add their own handlers.
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.market.items.AdVastInLine;
import com.talnemex.tv.market.items.AdVastTrackingEvent;
import com.talnemex.utils.SAXParser;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of the VAST creative parsers: adds the creative's trackingevents/tracking urls to the ad, by event name
 * (start, firstQuartile, midpoint, thirdQuartile, complete; other events are skipped).
 */
abstract class ItemParserAdVastTrackingEvents extends ItemParserBase {
	private static final String TRACKING = XmlConst.makeFullName(XmlConst.TRACKING_EVENTS, XmlConst.TRACKING);
	private static final String THIRD_QUARTILE = "thirdquartile";

	protected final AdVastInLine mInLine;

	ItemParserAdVastTrackingEvents(URL baseUrl, String baseXml, AdVastInLine inLine) {
		super(baseUrl, baseXml);
		mInLine = inLine;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		base.addXmlHandler(mBaseXml + TRACKING, new SAXParser.XMLHandler() {
			// Carries the code from the start tag to the end tag of the same element; one handler
			// instance serves every tracking element in turn.
			private int mEvent;

			@Override
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				mEvent = eventCode(attr.getValue("event"));
				return this;
			}

			@Override
			public void endElement(String text) throws SAXException {
				// Events with no name, or with a name that matches nothing, are skipped, so their
				// urls are never stored.
				if (mEvent != AdVastTrackingEvent.ERROR) {
					mInLine.mTrackingEvents.add(new AdVastTrackingEvent(mEvent, Util.ConvertUrl(mBaseUrl, text)));
				}
			}
		});
	}

	private static int eventCode(String name) {
		if (name == null) {
			return AdVastTrackingEvent.ERROR;
		}
		if (XmlConst.START.equalsIgnoreCase(name)) {
			return AdVastTrackingEvent.START;
		} else if (XmlConst.FIRSTQUARTILE.equalsIgnoreCase(name)) {
			return AdVastTrackingEvent.FIRST_QUARTILE;
		} else if (XmlConst.MIDPOINT.equalsIgnoreCase(name)) {
			return AdVastTrackingEvent.MIDPOINT;
		} else if (THIRD_QUARTILE.equalsIgnoreCase(name) || XmlConst.THIRDQUARTIL.equalsIgnoreCase(name)) {
			return AdVastTrackingEvent.THIRD_QUARTILE;
		} else if (XmlConst.COMPLETE.equalsIgnoreCase(name)) {
			return AdVastTrackingEvent.COMPLETE;
		}
		return AdVastTrackingEvent.ERROR;
	}
}
