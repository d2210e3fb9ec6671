/*
 * Builds one AdVastInLine per matching element under the base path by registering SAX handlers
 * that fill the shared mInLine field as child elements close. Opening the base element creates a
 * fresh object and attaches an extension parser to it. Closing it passes the object to the
 * listener and clears the field. The title, error, ad-tag URI and impression handlers write into
 * whichever object is current. Each creative opening attaches linear and non-linear parsers to
 * that same object, so every child handler depends on the base element having opened first.
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.AdVastInLine;
import com.talnemex.tv.market.items.AdVastTrackingEvent;
import com.talnemex.utils.SAXParser;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemParserAdInLine extends ItemParserBase {

    public interface OnNewInLineListener {
        public void onNewInLine(AdVastInLine item);
    }

    private static final String ADTITLE = XmlConst.makeFullName("adtitle");
    private static final String ERROR = XmlConst.makeFullName("error");
    private static final String VAST_AD_TAG_URI = XmlConst.makeFullName("vastadtaguri");
    private static final String EXTENSIONS = XmlConst.makeFullName("extensions");
    private static final String IMPRESSION = XmlConst.makeFullName("impression");
    private static final String CREATIVE = XmlConst.makeFullName("creatives", "creative");
    private static final String LINEAR = XmlConst.makeFullName("creatives", "creative", "linear");
    private static final String NON_LINEAR_ADS = XmlConst.makeFullName("creatives", "creative", "nonlinearads");

    /**
     * Holds the object currently being filled. It is null from a base element's close until the
     * next one opens, and getInLine returns that null in between.
     */
    private AdVastInLine mInLine;
    private final OnNewInLineListener mListener;

    public ItemParserAdInLine(URL baseUrl, String baseXml, OnNewInLineListener listener) {
        super(baseUrl, baseXml);
        mListener = listener;
    }

    @Override
    public void registerParser(final SAXPageParser base) {

        // Created here so an instance exists before parsing; each ad element opening replaces it
        // and registers the extension parser with that new instance.
        mInLine = new AdVastInLine();

        base.addXmlHandler(mBaseXml, new SAXParser.XMLHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                // A new object per element means the one already handed to the listener is not
                // changed by the next ad's children.
                mInLine = new AdVastInLine();
                new ItemParserAdVastExtension(mBaseUrl, mBaseXml + EXTENSIONS, mInLine).registerParser(base);
                return this;
            }

            @Override
            public void endElement(String text) throws SAXException {
                // The listener receives the finished object. Clearing the field afterwards leaves
                // child handlers that run before the next opening with no object to write to.
                mListener.onNewInLine(mInLine);
                mInLine = null;
            }
        });

        base.addXmlHandler(mBaseXml + ADTITLE, new SAXParser.XMLHandler() {
            @Override
            public void endElement(String text) throws SAXException {
                mInLine.mAdTitle = text;
            }
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                return this;
            }
        });

        base.addXmlHandler(mBaseXml + ERROR, new SAXParser.XMLHandler() {
            @Override
            public void endElement(String text) throws SAXException {
                // Error URLs are converted against mBaseUrl and stored as tracking events with
                // code -1. Impressions share the same list but use code 0, so the code is the only
                // thing that tells the two apart in mTrackingEvents.
                mInLine.mTrackingEvents.add(new AdVastTrackingEvent(-1, Util.ConvertUrl(mBaseUrl, text)));
            }
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                return this;
            }
        });

        base.addXmlHandler(mBaseXml + VAST_AD_TAG_URI, new SAXParser.XMLHandler() {
            @Override
            public void endElement(String text) throws SAXException {
                // A later occurrence of this element overwrites the earlier URI rather than adding
                // a second one.
                mInLine.mVASTAdTagURI = Util.ConvertUrl(mBaseUrl, text);
            }
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                return this;
            }
        });

        base.addXmlHandler(mBaseXml + IMPRESSION, new SAXParser.XMLHandler() {
            @Override
            public void endElement(String text) throws SAXException {
                // Each impression element adds its own event, so several impression URLs all
                // remain in the list.
                mInLine.mTrackingEvents.add(new AdVastTrackingEvent(0, Util.ConvertUrl(mBaseUrl, text)));
            }
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                return this;
            }
        });

        base.addXmlHandler(mBaseXml + CREATIVE, new SAXParser.XMLHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                @SuppressWarnings("unused") int sequence = Util.ParseInt(attr.getValue("sequence"), -1);
                // Both parsers are bound to the object that is current when this creative opens,
                // so every creative of one ad writes into the same AdVastInLine.
                new ItemParserAdVastLinear(mBaseUrl, mBaseXml + LINEAR, mInLine).registerParser(base);
                new ItemParserAdVastNonLinearAds(mBaseUrl, mBaseXml + NON_LINEAR_ADS, mInLine).registerParser(base);
                return this;
            }
            @Override
            public void endElement(String text) throws SAXException {}
        });
    }

    /**
     * Returns the object being built, or null once the base element has closed and before the next
     * one opens.
     */
    public AdVastInLine getInLine() {
        return mInLine;
    }
}
