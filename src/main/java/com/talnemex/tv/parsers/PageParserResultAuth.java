/*
 * Reads an auth result and reports it to a listener. Starting a result element records whether its
 * status attribute is "true" and clears the message. A reason element's text becomes the message.
 * Ending the result element calls onAuthResult with the message, the status and the parent URL. A
 * reason only counts if it comes after its result starts, because that start clears the message.
 */
package com.talnemex.tv.parsers;

import com.talnemex.utils.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageParserResultAuth extends ItemParser {
    private static final String REASON = "reason";
    private static final String RESULT = "result";
    private static final String STATUS = "status";
    private static final String TRUE = "true";

    public final static String KEY_STATUS = "status";
    public final static String KEY_MESSAGE = "message";
    public final static String KEY_INTENT_FILTER = "intentFilter";

    public final static String INTENT_FILTER = ".page_message";

    private final String mParentUrl;
    private String mMessage;
    private boolean mStatus;
    private final OnAuthResultListener mListener;

    public interface OnAuthResultListener {
        void onAuthResult(String message, boolean status, String parentUrl);
    }

    public PageParserResultAuth(OnAuthResultListener listener, String ParentUrl) {
        mListener = listener;
        mParentUrl = ParentUrl;
    }

    @Override
    public void registerParser(SAXPageParser base) {
        base.addXmlHandler(RESULT, new SAXParser.XMLHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                // Only the exact value "true" gives true. A missing attribute makes getValue
                // return null, and equals then yields false.
                mStatus = TRUE.equals(attr.getValue(STATUS));
                mMessage = null;
                // The handler returns itself as the end handler, so endElement receives this
                // element's text.
                return this;
            }

            @Override
            public void endElement(String text) throws SAXException {
                // Runs once per result element closed. mListener must be non-null, or this throws.
                mListener.onAuthResult(mMessage, mStatus, mParentUrl);
            }
        });
        base.addXmlHandler(REASON, new SAXParser.XMLHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                return this;
            }

            @Override
            public void endElement(String text) throws SAXException {
                // A later reason inside the same result overwrites an earlier one.
                mMessage = text;
            }
        });
    }

}
