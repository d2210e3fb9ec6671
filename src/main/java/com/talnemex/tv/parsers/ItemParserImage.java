package com.talnemex.tv.parsers;

import com.talnemex.tv.market.items.Image;
import com.talnemex.utils.SAXParser.XMLEndHandler;
import com.talnemex.utils.SAXParser.XMLStartHandler;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;

/**
 * Reports one Image per element named by the image type (e.g. logo, screenshot, preview) under the base path: its
 * href resolved against the page url, and its width (0 when missing).
 */
public class ItemParserImage extends ItemParserBase implements XMLStartHandler {

	public interface OnNewImageListener {
		void onNewImage(String imgType, Image image);
	}

	private final String mType;
	private final OnNewImageListener mListener;

	public ItemParserImage(URL baseUrl, String baseXml, String type, OnNewImageListener listener) {
		super(baseUrl, baseXml);
		mType = type;
		mListener = listener;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		base.addXmlHandler(mBaseXml + XmlConst.makeFullName(mType), this);
	}

	@Override
	public XMLEndHandler startElement(Attributes attr) {
		mListener.onNewImage(mType, new Image(Util.ConvertUrl(mBaseUrl, attr.getValue(HREF)),
				Util.ParseInt(attr.getValue(WIDTH), 0)));
		return null;
	}
}
