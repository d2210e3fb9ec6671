/*
 * Routes a response document to the page parsers registered for it. Response parsers are keyed by
 * the response element's type attribute, and root parsers by element name. The handler for the
 * response element reads the type, preferring non_iphone_type, and registers the matching page
 * parser on the same SAXPageParser while parsing is under way. Every root parser gets its own
 * start handler, which forwards the start event and then registers that parser.
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.parsers.ItemParser;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.SAXParser;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class PagesParserResponse extends ItemParser {
	
	/**
	 * Keyed by the response type value; protected so subclasses can reach it.
	 */
	protected final Map<String, ItemParser> mResponseParsers = new HashMap<String, ItemParser>();
	private final Map<String, ItemParser> mRootParsers = new HashMap<String, ItemParser>();

	public static final String RESPONSE = "response";
	public static final String NEWTYPE = "non_iphone_type";
	public static final String TYPE = "type";

	private static final String TAG = "PagesParserResponse";

	@Override
	@SuppressWarnings("unchecked")
	public void registerParser(final SAXPageParser base) {
		base.addXmlHandler(RESPONSE, new SAXParser.XMLStartHandler() {
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				// non_iphone_type takes precedence; type is read only when it is absent.
				String type = attr.getValue(NEWTYPE);
				if (type == null)
 				type = attr.getValue(TYPE);
				//find parser
                LogTv.d(TAG, "type: " + type);
				// A null or unknown type finds no parser, so no page handlers are added for this
				// document.
				ItemParser pp = mResponseParsers.get(type);
				if (pp != null)
 				pp.registerParser(base);
                // Returning null means no end callback for the response element itself.
                return null;
            }
		});
		// Keys are read at registration, so root parsers added afterwards get no handler.
		for (final String key : mRootParsers.keySet()) {
			base.addXmlHandler(key, new SAXParser.XMLStartHandler() {
				public SAXParser.XMLEndHandler startElement(Attributes attr) {
					ItemParser pp = mRootParsers.get(key);
					// The start event is forwarded first so the parser can read the triggering
					// element's attributes before registering its child handlers.
					if (pp instanceof SAXParser.XMLStartHandler) {
                      ((SAXParser.XMLStartHandler) pp).startElement(attr);
                  }
					pp.registerParser(base);
					// The root parser becomes the end handler only if it implements one.
					return pp instanceof SAXParser.XMLEndHandler ? (SAXParser.XMLEndHandler) pp : null;
				}
			});
		}
	}



	public void addPageParser(String key, ItemParser pageParser) {
		mResponseParsers.put(key, pageParser);
	}

	public void addRootParser(String key, ItemParser pageParser) {
		mRootParsers.put(key, pageParser);
	}


}
