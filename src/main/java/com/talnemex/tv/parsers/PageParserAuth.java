/*
 * Turns an authentication element in a page into a callback. When a listener is present, it
 * watches elements named basic and webview. It resolves each element's text as a URL against the
 * page address and reports that URL together with the page's own URL.
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.parsers.ItemParser;
import com.talnemex.utils.SAXParser;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageParserAuth extends ItemParser implements SAXParser.XMLHandler {
	
	public interface OnNeedAuthListener {
		public void onNeedAuth(String url, String parentUrl);
	}
	
	private URL mBaseUrl;
	private String mParentUrl;
	private final OnNeedAuthListener mListener;
	
	public PageParserAuth(OnNeedAuthListener listener) {
		mListener = listener;
	}
	
	private static final String BASIC = "basic";
	private static final String WEBVIEW = "webview";
	
	@Override
	public void registerParser(SAXPageParser base) {
		// Handlers are registered only when a listener exists, which is why endElement can call it
		// without a null check.
		if (mListener != null) {
			mParentUrl = base.getUrlString();
			mBaseUrl = base.getUrl();
			base.addXmlHandler(BASIC, this);
			base.addXmlHandler(WEBVIEW, this);
		}
	}
	
	@Override
	public SAXParser.XMLEndHandler startElement(Attributes attr) {
		return this;
	}
	
	@Override
	public void endElement(String text) throws SAXException {
		String targetUrl = Util.ConvertUrl(mBaseUrl, text);
		mListener.onNeedAuth(targetUrl, mParentUrl);
		mBaseUrl = null;
		mParentUrl = null;
	}
	
}
