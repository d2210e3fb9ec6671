/*
 * Assembles an Advertisement from an ad element and its children and reports it when the ad
 * closes. startElement creates mAd from the ad's attributes. The url, beacon, video, external_xml
 * and html_data handlers, plus the nested action and rules parsers whose listener is this object,
 * all write into that one pending mAd, so their elements must appear inside the ad. endElement
 * passes the finished ad on and clears it.
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.AdAction;
import com.talnemex.tv.market.items.AdRules;
import com.talnemex.tv.market.items.Advertisement;
import com.talnemex.tv.parsers.ItemParserAdAction.OnNewAdActionListener;
import com.talnemex.tv.parsers.ItemParserAdRules.OnNewAdRulesListener;
import com.talnemex.utils.SAXParser.XMLEndHandler;
import com.talnemex.utils.SAXParser.XMLHandler;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemParserAdvertisement extends ItemParserBase implements OnNewAdActionListener,
		OnNewAdRulesListener, XMLHandler {

	private static final String AD_TYPE_IMG = "IMG";
	private static final String AD_TYPE_VIDEO = "VIDEO";
	private static final String AD_TYPE_VAST = "VAST";
	private static final String AD_TYPE_HTML = "HTML";

	private static final int AD_TYPE_DEFAULT = -1;

	private static final String CACHING = "caching";
	private static final String GIF = "gif";
	private static final String ID = "id";
	private static final String PRECACHE = "precache";
	private static final String SX = "sx";
	private static final String SY = "sy";
	private static final int SX_DEFAULT = 300;
	private static final int SY_DEFAULT = 250;

	private static final String TRUE = "true";
	private static final String TYPE = "type";

	private static final String DURATION = "duration";
	private static final String USE_DIRECT_URL = "use_direct_url";

	private static final String A_AD = XmlConst.makeFullName("ad");
	private static final String A_ACTIONS = XmlConst.makeFullName("ad", "actions");
	private static final String A_URL = XmlConst.makeFullName("ad", "url");
	private static final String A_BEACON = XmlConst.makeFullName("ad", "beacons", "beacon");
	private static final String A_VIDEO = XmlConst.makeFullName("ad", "video");
	private static final String A_HTML_DATA = XmlConst.makeFullName("ad", "html_data");
	private static final String A_EXTERNAL_XML = XmlConst.makeFullName("ad", "external_xml");

	public interface OnNewAdvertisementListener {
		void onNewAdvertisement(Advertisement ad);
	}

	private final OnNewAdvertisementListener mAdListener;

	/**
	 * The single ad being built: set at ad start, read by every child handler and listener
	 * callback, and null between ads.
	 */
	private Advertisement mAd;

	public ItemParserAdvertisement(URL url, String xml, OnNewAdvertisementListener adListener) {
		super(url, xml);
		mAdListener = adListener;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		base.addXmlHandler(mBaseXml + A_AD, this);
		base.addXmlHandler(mBaseXml + A_URL, new XMLHandler() {

			@Override
			public XMLEndHandler startElement(Attributes attr) {
				return this;
			}

			@Override
			public void endElement(String body) throws SAXException {
				// The check below uses the type chosen at ad start, so only ads created with the
				// IMG type are switched. The URL is compared lowercased, so an upper-case GIF
				// suffix matches too.
				String url = Util.ConvertUrl(mBaseUrl, body);

				// an image ad whose url points to a gif becomes a gif ad
				if (mAd.mType == 0
						&& url.toLowerCase().endsWith(GIF)) {
					mAd.mType = 1;
				}
				mAd.mUrl = url;
			}
		});

		base.addXmlHandler(mBaseXml + A_BEACON, new XMLHandler() {

			@Override
			public XMLEndHandler startElement(Attributes attr) {
				return this;
			}

			@Override
			public void endElement(String body) throws SAXException {
				mAd.mBeacons.add(Util.ConvertUrl(mBaseUrl, body));
			}

		});

		base.addXmlHandler(mBaseXml + A_VIDEO, new XMLHandler() {

			@Override
			public XMLEndHandler startElement(Attributes attr) {
				// Duration uses 0 as the Util.ParseInt fallback. Unlike caching and precache,
				// use_direct_url is compared ignoring case.
				mAd.mVideoDuration = Util.ParseInt(attr.getValue(DURATION), 0);
				mAd.mUseDirectUrl = TRUE.equalsIgnoreCase(attr.getValue(USE_DIRECT_URL));
				return this;
			}

			@Override
			public void endElement(String body) throws SAXException {
				// The video body is resolved against the base URL, like url, beacon and
				// external_xml bodies.
				mAd.mVideo = Util.ConvertUrl(mBaseUrl, body);
			}

		});

		base.addXmlHandler(mBaseXml + A_EXTERNAL_XML, new XMLHandler() {

			@Override
			public XMLEndHandler startElement(Attributes attr) {
				return this;
			}

			@Override
			public void endElement(String body) throws SAXException {
				mAd.mExternalXml = Util.ConvertUrl(mBaseUrl, body);
			}

		});

		base.addXmlHandler(mBaseXml + A_HTML_DATA, new XMLHandler() {

			@Override
			public XMLEndHandler startElement(Attributes attr) {
				return this;
			}

			@Override
			public void endElement(String body) throws SAXException {
				// The HTML body is stored exactly as read: it is not trimmed and not resolved as a
				// URL.
				mAd.mHtmlData = body;

			}

		});

		// Actions are expected at ad/actions/action, because the nested parser appends its own
		// action path to this prefix; each one arrives through onNewAdAction.
		new ItemParserAdAction(mBaseUrl, mBaseXml + A_ACTIONS, this).registerParser(base);

		// The rules parser gets the ad path itself as its base. Each report replaces mAd.mAdRules,
		// so the last rules seen win.
		new ItemParserAdRules(mBaseUrl, mBaseXml + A_AD, this).registerParser(base);
	}

	@Override
	public XMLEndHandler startElement(Attributes attr) {
		// Stays AD_TYPE_DEFAULT (-1) when the attribute is missing or names none of IMG, VIDEO,
		// VAST or HTML. The null check keeps toUpperCase from running on a missing attribute.
		int type = AD_TYPE_DEFAULT;
		String typeStr = attr.getValue(TYPE);
		if (typeStr != null) {
			typeStr = typeStr.toUpperCase();
		}

		if (AD_TYPE_IMG.equalsIgnoreCase(typeStr))
			type = 0;
		else if (AD_TYPE_VIDEO.equalsIgnoreCase(typeStr))
			type = 2;
		else if (AD_TYPE_VAST.equalsIgnoreCase(typeStr))
			type = 3;
		else if (AD_TYPE_HTML.equalsIgnoreCase(typeStr))
			type = 4;

		// 300 and 250 are the fallback values handed to Util.ParseInt for sx and sy.
		int sx = Util.ParseInt(attr.getValue(SX), SX_DEFAULT);
		int sy = Util.ParseInt(attr.getValue(SY), SY_DEFAULT);

		// caching and precache are true only for the exact string "true".
		mAd = new Advertisement(type, TRUE.equals(attr.getValue(CACHING)), TRUE.equals(attr
				.getValue(PRECACHE)), attr.getValue(ID), sx, sy);
		return this;
	}

	@Override
	public void endElement(String body) throws SAXException {
		mAdListener.onNewAdvertisement(mAd);
		mAd = null;
	}

	@Override
	public void onNewAdAction(AdAction action) {
		// Actions are appended in document order.
		mAd.mActions.add(action);
	}

	@Override
	public void onNewAdRules(AdRules rules) {
		mAd.mAdRules = rules;
	}

}
