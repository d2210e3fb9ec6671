/*
 * Converts each cast element into a Cast spanning its begin and end timestamps. Both are parsed as
 * RFC 3339 and turned into UTC milliseconds with one reused Time object. The start handler
 * computes the times and records whether both parsed. The end handler, reached because
 * startElement returns this, builds the Cast with the element body only when they did.
 */
package com.talnemex.tv.parsers;

import android.text.format.Time;
import android.util.TimeFormatException;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.Cast;
import com.talnemex.utils.SAXParser.XMLEndHandler;
import com.talnemex.utils.SAXParser.XMLHandler;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemParserCast extends ItemParserBase {

	public interface OnNewCastListener {
		void onNewCast(Cast cast);
	}

	private static final String CAST = XmlConst.makeFullName("cast");

	private static final String BEGIN = "begin";
	private static final String END = "end";

	private long mBegin;
	private long mEnd;
	/**
	 * Reset at every start, so a failure on this cast is not masked by the previous cast's valid
	 * times.
	 */
	private boolean mTimesValid;
	private final Time mTime;
	private final OnNewCastListener mListener;

	public ItemParserCast(URL base, String baseXml, OnNewCastListener listener) {
		super(base, baseXml);
		mListener = listener;
		mTime = new Time("UTC"); // $NON-NLS
	}

	@Override
	public void registerParser(SAXPageParser base) {
		base.addXmlHandler(mBaseXml + CAST, new XMLHandler() {

			@Override
			public XMLEndHandler startElement(Attributes attributes) {
				// If a timestamp does not parse, the exception is printed and the cast is not
				// reported.
				mTimesValid = false;
				try {
					mTime.parse3339(attributes.getValue(BEGIN));
					// mTime is shared by both timestamps, so begin is read out into mBegin before
					// end is parsed into the same object.
					mTime.switchTimezone("UTC"); // $NON-NLS
					mBegin = mTime.toMillis(false);
					mTime.parse3339(attributes.getValue(END));
					mTime.switchTimezone("UTC"); // $NON-NLS
					mEnd = mTime.toMillis(false);
					mTimesValid = true;
				} catch (TimeFormatException e) {
					e.printStackTrace();
				}
				return this;
			}

			@Override
			public void endElement(String body) throws SAXException {
				if (!mTimesValid) {
					return;
				}
				// The body becomes the Cast's text.
				mListener.onNewCast(new Cast(body, mBegin, mEnd));
			}
		});
	}
}
