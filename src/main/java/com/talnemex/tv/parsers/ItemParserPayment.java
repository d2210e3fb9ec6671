/*
 * Builds one MarketPayment per payment element under the base path and reports it when the element
 * ends. The start tag reads id, type, href (resolved against the page url), phone and period, and
 * clears name and price. The name and price children fill those fields while the payment is open;
 * the price is wrapped in a Price built from its text. A payment with neither child is reported
 * with a null name and a null price.
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.market.items.MarketPayment;
import com.talnemex.tv.market.items.Price;
import com.talnemex.utils.SAXParser.XMLElementHandler;
import com.talnemex.utils.SAXParser.XMLEndHandler;
import com.talnemex.utils.SAXParser.XMLHandler;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reports one MarketPayment per payment element under the base path: id, type, href, phone and period from its
 * attributes, name and price (its formatted text) from its children.
 */
public class ItemParserPayment extends ItemParserBase implements XMLHandler {

	public interface OnNewPaymentListener {
		void OnNewPayment(MarketPayment payment);
	}

	private static final String PAYMENT = XmlConst.makeFullName(XmlConst.PAYMENT);
	private static final String P_NAME = XmlConst.makeFullName(XmlConst.PAYMENT, XmlConst.NAME);
	private static final String P_PRICE = XmlConst.makeFullName(XmlConst.PAYMENT, XmlConst.PRICE);
	private static final String PHONE = "phone";
	private static final String PERIOD = "period";

	private final OnNewPaymentListener mListener;
	private String mId;
	private String mType;
	private String mHref;
	private String mPhone;
	private String mPeriod;
	private String mName;
	private Price mPrice;

	public ItemParserPayment(URL baseUrl, String baseXml, OnNewPaymentListener listener) {
		super(baseUrl, baseXml);
		mListener = listener;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		base.addXmlHandler(mBaseXml + PAYMENT, this);
		base.addXmlHandler(mBaseXml + P_NAME, new XMLElementHandler() {
			@Override
			public void endElement(String body) throws SAXException {
				mName = body;
			}
		});
		base.addXmlHandler(mBaseXml + P_PRICE, new XMLElementHandler() {
			@Override
			public void endElement(String body) throws SAXException {
				// A second price element in the same payment replaces the first.
				mPrice = new Price(body);
			}
		});
	}

	@Override
	public XMLEndHandler startElement(Attributes attr) {
		mId = attr.getValue(ID);
		mType = attr.getValue(TYPE);
		mHref = Util.ConvertUrl(mBaseUrl, attr.getValue(HREF));
		// Phone and period stay null when the attribute is missing; no default is applied.
		mPhone = attr.getValue(PHONE);
		mPeriod = attr.getValue(PERIOD);
		// This reset keeps the previous payment's name and price from carrying over to this one.
		mName = null;
		mPrice = null;
		return this;
	}

	@Override
	public void endElement(String body) throws SAXException {
		mListener.OnNewPayment(new MarketPayment(mName, mType, mPrice, mHref, mId, mPhone, mPeriod));
	}
}
