/*
 * On run, parses an XML stream as UTF-8 and sends elements to handlers keyed by name. The
 * ItemParser passed to the constructor fills that handler map through addXmlHandler.
 */
package com.talnemex.tv.parsers;

import android.util.Xml;

import com.talnemex.utils.SAXParser;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class SAXPageParser extends SAXParser implements Runnable {
    private final InputStream mStream;
    private final URL mBaseUrl;
    private final String mUrl;

    public SAXPageParser(ItemParser pageParser, InputStream stream, String url) {
        mStream = stream;

        URL u = null;
        try {
            // If the string is malformed, the stack trace is printed and getUrl returns null,
            // while getUrlString still returns the string.
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        mBaseUrl = u;
        mUrl = url;
        // The map must exist before registerParser, because that call fills it.
        m_xmlElements = new HashMap<String, XMLStartHandler>();
        pageParser.registerParser(this);
    }

    public void addXmlHandler(String key, XMLStartHandler handler) {
        // Registering the same name again replaces the earlier handler.
        m_xmlElements.put(key, handler);
    }

    public URL getUrl() {
        return mBaseUrl;
    }

    public String getUrlString() {
        return mUrl;
    }

    @Override
    public void run() {
        try {
            // Any Throwable is printed and swallowed, so run returns normally even when parsing
            // fails partway.
            Xml.parse(mStream, Xml.Encoding.UTF_8, this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
