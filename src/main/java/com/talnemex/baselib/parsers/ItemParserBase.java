/*
 * Abstract ItemParser that fixes a base URL and a base XML string at construction for its
 * subclasses.
 */
package com.talnemex.baselib.parsers;

import java.net.URL;

abstract public class ItemParserBase extends ItemParser {

	protected final static String EMPTY_STRING = "";

	protected final URL mBaseUrl;
	protected final String mBaseXml;

	public ItemParserBase(URL baseUrl, String baseXml) {
		mBaseUrl = baseUrl;
		mBaseXml = baseXml;
	}

}
