package com.talnemex.tv.parsers;

import com.talnemex.tv.market.items.AdVastInLine;
import com.talnemex.utils.SAXParser;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.SAXException;

/**
 * Reads VAST non-linear ads into the ad: their tracking events, and the image of a static resource, which becomes
 * the ad's image (a gif as a gif ad) when the ad has no video.
 */
public class ItemParserAdVastNonLinearAds extends ItemParserAdVastTrackingEvents {
	private static final String STATIC_RESOURCE = XmlConst.makeFullName("nonlinear", "staticresource");
	private static final int AD_TYPE_IMG = 0;
	private static final int AD_TYPE_GIF = 1;

	public ItemParserAdVastNonLinearAds(URL baseUrl, String baseXml, AdVastInLine inLine) {
		super(baseUrl, baseXml, inLine);
	}

	@Override
	public void registerParser(SAXPageParser base) {
		super.registerParser(base);
		base.addXmlHandler(mBaseXml + STATIC_RESOURCE, new SAXParser.XMLElementHandler() {
			@Override
			public void endElement(String text) throws SAXException {
				if (mInLine.mAdvertisement.mVideo == null) {
					final String url = Util.ConvertUrl(mBaseUrl, text);
					mInLine.mAdvertisement.mUrl = url;
					mInLine.mAdvertisement.mType = url.toLowerCase().endsWith(XmlConst.GIF) ? AD_TYPE_GIF : AD_TYPE_IMG;
				}
			}
		});
	}
}
