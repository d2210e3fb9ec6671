/*
 * Parses a rules element into an AdRules object. The rules handler (this class) creates a fresh
 * object when the element opens and passes it to the listener when it closes; the child handlers
 * registered in registerParser fill its fields in between. Validity times, priority, display
 * period and time, and the skip button are read from attributes at element start. Channel lists
 * and the embedding mode are read from element text at element end. Every child handler writes to
 * mRules, so each relies on the enclosing rules element having opened first, and fields for absent
 * child elements keep the values AdRules starts with.
 */
package com.talnemex.tv.parsers;

import android.text.format.Time;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.AdRules;
import com.talnemex.utils.SAXParser;
import com.talnemex.utils.Util;

import java.net.URL;
import java.util.Collections;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemParserAdRules extends ItemParserBase implements SAXParser.XMLHandler {

    /**
     * These are the integer codes stored in mVideoEmbedded; the matching *_KEY string is the
     * element text that selects each one.
     */
    private static final int VIDEO_EMBEDDED_INSTREAM = 1;
    private static final String VIDEO_EMBEDDED_INSTREAM_KEY = "instream";

    private static final int VIDEO_EMBEDDED_INPLAYER = 2;
    private static final String VIDEO_EMBEDDED_INPLAYER_KEY = "inplayer";

    private static final int VIDEO_EMBEDDED_LOCALFILE = 3;
    private static final String VIDEO_EMBEDDED_LOCALFILE_KEY = "localfile";

    private static final String RULES = XmlConst.makeFullName("rules");
    private static final String R_DISSALLOWED_CHANNELS = XmlConst.makeFullName("rules", "disallowed-channels");
    private static final String R_ALLOWED_CHANNELS = XmlConst.makeFullName("rules", "allowed-channels");
    private static final String R_VALID = XmlConst.makeFullName("rules", "valid");
    private static final String R_PRIORITY = XmlConst.makeFullName("rules", "priority");
    private static final String R_MIN_DISPLAY_PERIOD = XmlConst.makeFullName("rules", "min_display_period");
    private static final String R_MIN_DISPLAY_TIME = XmlConst.makeFullName("rules", "min_display_time");
    private static final String R_VIDEO_EMBEDDED = XmlConst.makeFullName("rules", "video_embedded");
    private static final String R_SKIP_ADV_BTN = XmlConst.makeFullName("rules", "skip_adv_btn");

    private static final String START = "start";
    private static final String END = "end";
    private static final String MAX = "max";
    
    private static final String LEVEL = "level";
    private static final String WEIGHT = "weight";
    
    private static final String VALUE = "value";
    
    private static final String MODE = "mode";
    private static final String DISABLED = "disabled";    
    private static final String DELAY = "delay";

    private AdRules mRules;
    private final OnNewAdRulesListener mListener;
    /**
     * One UTC Time is reused for both the start and end attributes. Each parse3339 call overwrites
     * it, so the start millis must be taken before the end is parsed.
     */
    private final Time mTime;

    public ItemParserAdRules(URL baseUrl, String baseXml, OnNewAdRulesListener listener) {
        super(baseUrl, baseXml);
        mListener = listener;
        mTime = new Time("UTC");
    }

    @Override
    public void registerParser(SAXPageParser base) {
        base.addXmlHandler(mBaseXml + RULES, this);
        base.addXmlHandler(mBaseXml + R_VALID, new SAXParser.XMLStartHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {                
                mTime.parse3339(attr.getValue(START));
                // clamp the year so that toMillis stays in range
                if (mTime.year > 2037) {
                    mTime.year = 2037;
                }
                // The stored start reflects the clamped fields: a start year of 2045 yields millis
                // for the same month, day and time in 2037.
                mRules.mValidStart = mTime.toMillis(false);
                mTime.parse3339(attr.getValue(END));
                if (mTime.year > 2037) {
                    mTime.year = 2037;
                }
                mRules.mValidEnd = mTime.toMillis(false);
                // A missing or unparsable max attribute gives 0.
                mRules.mMaxImpressions = Util.ParseInt(attr.getValue(MAX), 0);
                // Returning null supplies no end handler, so this element's text is not read.
                return null;
            }
        });
        base.addXmlHandler(mBaseXml + R_PRIORITY, new SAXParser.XMLStartHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {              
                // Level and weight each fall back to 0 independently when their attribute is
                // absent or unparsable.
                mRules.mPriorityLevel = Util.ParseInt(attr.getValue(LEVEL), 0);                
                mRules.mPriorityWeight = Util.ParseInt(attr.getValue(WEIGHT), 0);                
                return null;
            }
        });
        base.addXmlHandler(mBaseXml + R_DISSALLOWED_CHANNELS, new SAXParser.XMLHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                return this;
            }
            @Override
            public void endElement(String text) throws SAXException {
                // Entries are split on commas without trimming and appended, so repeated elements
                // accumulate and duplicates stay. For example, "b,a" followed by "c" gives [a, b,
                // c]. Empty text adds one empty string, because splitting an empty string yields a
                // single empty element.
                Collections.addAll(mRules.mDissallowedChannels, text.split(","));
                // The list is re-sorted after every addition, so it is in natural String order
                // whenever this element closes.
                Collections.sort(mRules.mDissallowedChannels);
            }
        });        
        base.addXmlHandler(mBaseXml + R_ALLOWED_CHANNELS, new SAXParser.XMLHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                return this;
            }
            @Override
            public void endElement(String text) throws SAXException {
                Collections.addAll(mRules.mAllowedChannels, text.split(","));
                Collections.sort(mRules.mAllowedChannels);
            }
        });
        base.addXmlHandler(mBaseXml + R_MIN_DISPLAY_PERIOD, new SAXParser.XMLStartHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {              
                // -1 is stored when the value attribute is missing or unparsable; the same
                // fallback applies to min_display_time.
                mRules.mMinDisplayPeriod = Util.ParseInt(attr.getValue(VALUE), -1);              
                return null;
            }
        });  
        base.addXmlHandler(mBaseXml + R_MIN_DISPLAY_TIME, new SAXParser.XMLStartHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {              
                mRules.mMinDisplayTime = Util.ParseInt(attr.getValue(VALUE), -1);              
                return null;
            }
        });
        base.addXmlHandler(mBaseXml + R_VIDEO_EMBEDDED, new SAXParser.XMLHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                return this;
            }

            @Override
            public void endElement(String text) throws SAXException {                
                // The element text is matched exactly and case-sensitively; any other text leaves
                // mVideoEmbedded unchanged.
                if (VIDEO_EMBEDDED_INSTREAM_KEY.equals(text)) {
                    mRules.mVideoEmbedded = VIDEO_EMBEDDED_INSTREAM;
                }
                else if (VIDEO_EMBEDDED_INPLAYER_KEY.equals(text)) {
                    mRules.mVideoEmbedded = VIDEO_EMBEDDED_INPLAYER;
                }
                else if (VIDEO_EMBEDDED_LOCALFILE_KEY.equals(text)) {
                    mRules.mVideoEmbedded = VIDEO_EMBEDDED_LOCALFILE;
                }
            }            
        });
        base.addXmlHandler(mBaseXml + R_SKIP_ADV_BTN, new SAXParser.XMLHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {              
                // Only mode="disabled" skips reading the delay. A missing mode attribute counts as
                // enabled, and then a missing or unparsable delay stores -1.
                if (!DISABLED.equals(attr.getValue(MODE))) {
                    mRules.mSkipAdvDelay = Util.ParseInt(attr.getValue(DELAY), -1);
                }
                return this;
            }

            @Override
            public void endElement(String text) throws SAXException {
            }
        });
    }

    @Override
    public SAXParser.XMLEndHandler startElement(Attributes attr) {
        // Each rules element gets its own AdRules, so objects already passed to the listener are
        // not touched by later rules elements.
        mRules = new AdRules();
        return this;
    }

    @Override
    public void endElement(String text) throws SAXException {
        // mRules is not cleared, so it still refers to the delivered object until the next rules
        // element opens.
        mListener.onNewAdRules(mRules);
    }

    public interface OnNewAdRulesListener {

        public void onNewAdRules(AdRules item);
    }
}
