package com.talnemex.tv.parsers;

import com.talnemex.tv.market.items.LivePreview;
import com.talnemex.utils.SAXParser.XMLEndHandler;
import com.talnemex.utils.SAXParser.XMLStartHandler;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;

/**
 * Reports one LivePreview per live_preview element under the base path: href, width and update time (ms).
 */
public class ItemParserLivePreview extends ItemParserBase implements XMLStartHandler {

	public interface OnNewLivePreviewListener {
		void onNewLivePreview(LivePreview preview);
	}

	private final OnNewLivePreviewListener mListener;

	public ItemParserLivePreview(URL baseUrl, String baseXml, OnNewLivePreviewListener listener) {
		super(baseUrl, baseXml);
		mListener = listener;
	}

	/** The element this parser reads, under the base path. */
	protected String getElementName() {
		return XmlConst.LIVE_PREVIEW;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		base.addXmlHandler(mBaseXml + XmlConst.makeFullName(getElementName()), this);
	}

	@Override
	public XMLEndHandler startElement(Attributes attr) {
		mListener.onNewLivePreview(new LivePreview(Util.ConvertUrl(mBaseUrl, attr.getValue(XmlConst.HREF)),
				Util.ParseInt(attr.getValue(XmlConst.WIDTH), 0),
				Util.ParseInt(attr.getValue(XmlConst.UPDATE_TIME), 0)));
		return null;
	}
}
