/*
 * Adds a base URL and an XML string, both fixed at construction, for parsers that need them.
 */
package com.talnemex.tv.parsers;

import java.net.URL;

public abstract class ItemParserBase extends ItemParser {

	protected final URL mBaseUrl; 
	protected final String mBaseXml;
	
	public ItemParserBase(URL Url, String Xml){
		mBaseUrl = Url;
		mBaseXml = Xml;
	}
	
	
}
