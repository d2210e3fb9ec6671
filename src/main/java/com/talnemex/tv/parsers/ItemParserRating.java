/*
 * Reports a Rating for each rating element under the base path as soon as its start tag is read.
 * The rating is built from the votes, value and my-rating attributes, and each missing or
 * unreadable one becomes 0.
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.market.items.Rating;
import com.talnemex.utils.SAXParser.XMLEndHandler;
import com.talnemex.utils.SAXParser.XMLStartHandler;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;

/**
 * Reports the rating element under the base path: votes, value and the user's own rating (0 when missing).
 */
public class ItemParserRating extends ItemParserBase implements XMLStartHandler {

	public interface OnNewRatingListener {
		void OnNewRating(Rating rating);
	}

	private final OnNewRatingListener mListener;

	public ItemParserRating(URL baseUrl, String baseXml, OnNewRatingListener listener) {
		super(baseUrl, baseXml);
		mListener = listener;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		base.addXmlHandler(mBaseXml + XmlConst.makeFullName(XmlConst.RATING), this);
	}

	@Override
	public XMLEndHandler startElement(Attributes attr) {
		mListener.OnNewRating(new Rating(Util.ParseInt(attr.getValue(XmlConst.VOTES), 0),
				Util.ParseInt(attr.getValue(XmlConst.VALUE), 0),
				Util.ParseInt(attr.getValue(XmlConst.MY_RATING), 0)));
		// Returning null sets no end handler, so the element's text is never read.
		return null;
	}
}
