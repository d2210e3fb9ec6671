/*
 * Runs one SAX parse of an input stream on whatever thread calls run(), dispatching elements to
 * start handlers keyed by path. The constructor builds an empty handler map and then hands itself
 * to an ItemParser through registerParser. Anything registered through addXmlHandler before run()
 * is therefore in the map when parsing starts.
 */
package com.talnemex.baselib.parsers;

import android.util.Xml;

import com.talnemex.utils.SAXParserSpb;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class SAXPageParser extends SAXParserSpb implements Runnable {

	private final InputStream mStream;
	private final URL mBaseUrl;
	private final String mUrl;

	
	
	public SAXPageParser(ItemParser parser, InputStream stream, String url) {
		mStream = stream;
		// A malformed url leaves mBaseUrl null, while mUrl still keeps the raw string, so getUrl()
		// and getUrlString() can disagree.
		URL baseUrl = null;
		try {
			baseUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		mBaseUrl = baseUrl;
		mUrl = url;
		// The map must exist before registerParser(this), so that handlers added during
		// registration are kept.
		m_xmlElements = new HashMap<String, XMLStartHandler>();
		parser.registerParser(this);
	}
	
	public void addXmlHandler(String path, XMLStartHandler handler) {
		// A second handler for the same path replaces the first.
		m_xmlElements.put(path, handler);
	}

	public URL getUrl() {
		return mBaseUrl;
	}

	public String getUrlString() {
		return mUrl;
	}
	
	public void run() {
		try {
			// The stream is decoded as UTF-8 with this object as the SAX handler; any Throwable is
			// printed and run() simply returns.
			Xml.parse(mStream, Xml.Encoding.UTF_8, this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
}
