/*
 * Reads a generic rules element into a single AdRulesGeneric that this class keeps for its whole
 * life. Opening the rules element resets some fields to defaults. The child handlers registered in
 * registerParser then overwrite fields from attributes or element text, and closing the element
 * passes the object to the listener. The same instance is reset and delivered again for every
 * later rules element, so a listener that keeps the reference sees it change. Fields the reset
 * does not touch keep the values from the previous element.
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.AdRulesGeneric;
import com.talnemex.utils.SAXParser;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemParserAdRulesGeneric extends ItemParserBase implements SAXParser.XMLHandler {

    /**
     * This value is used both when the rules element opens and when a max_prepare_time element has
     * a missing or unparsable value.
     */
    public static final int MAX_PREPARE_TIME_DEFAULT = 5000;

    /**
     * MODE_DEFAULT equals MODE_1CLICK_VALUE, so an unknown click mode ends up the same as
     * "1click".
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_1CLICK_VALUE = 0;
    private static final String MODE_1CLICK_KEY = "1click";
    private static final int MODE_2CLICK_VALUE = 1;
    private static final String MODE_2CLICK_KEY = "2click";
    private static final int MODE_1CLICK_SILENT_VALUE = 2;
    private static final String MODE_1CLICK_SILENT_KEY = "1click_silent";

    private static final int VIDEO_EMBEDDED_DEFAULT = 0;
    private static final int VIDEO_EMBEDDED_INSTREAM = 1;
    private static final String VIDEO_EMBEDDED_INSTREAM_KEY = "instream";
    private static final int VIDEO_EMBEDDED_INPLAYER = 2;
    private static final String VIDEO_EMBEDDED_INPLAYER_KEY = "inplayer";
    private static final int VIDEO_EMBEDDED_LOCALFILE = 3;
    private static final String VIDEO_EMBEDDED_LOCALFILE_KEY = "localfile";

    private static final int UPDATE_INTERVAL_DEFAULT = -1;

    /**
     * This constant is also the reset value for the video display period, not only the image one.
     */
    private static final int DISPLAY_PERIOD_IMG_DEFAULT = -1;

    private static final String RULES = XmlConst.makeFullName("rules");
    private static final String R_ADVXML = XmlConst.makeFullName("rules", "advxml");
    private static final String R_MAX_PREPARE_TIME = XmlConst.makeFullName("rules", "max_prepare_time");
    private static final String R_MIN_DISPLAY_PERIOD = XmlConst.makeFullName("rules", "min_display_period");
    private static final String R_MIN_DISPLAY_TIME = XmlConst.makeFullName("rules", "min_display_time");
    private static final String R_VIDEO_CLICK = XmlConst.makeFullName("rules", "video_click");
    private static final String R_VIDEO_URL_PARAM = XmlConst.makeFullName("rules", "video_url_param");
    private static final String R_VIDEO_EMBEDDED = XmlConst.makeFullName("rules", "video_embedded");
    private static final String R_SKIP_ADV_BTN = XmlConst.makeFullName("rules", "skip_adv_btn");


    private static final String UPDATE_INTERVAL = "update_interval";

    private static final String VALUE = "value";

    private static final String MODE = "mode";
    private static final String DISABLED = "disabled";
    private static final String DELAY = "delay";

    private static final String TYPE = "type";
    private static final String AD_TYPE_IMG = "IMG";
    private static final String AD_TYPE_VIDEO = "VIDEO";
    private static final String AD_TYPE_HTML = "HTML";


    public interface OnNewAdRulesGenericListener {

        void onNewAdRulesGeneric(AdRulesGeneric item);
    }

    /**
     * Created once and never replaced. Being package-private, it can be reached directly by other
     * classes in this package.
     */
    AdRulesGeneric mAdRulesGeneric = new AdRulesGeneric();
    private final OnNewAdRulesGenericListener mListener;

    public ItemParserAdRulesGeneric(URL baseUrl, String baseXml, OnNewAdRulesGenericListener listener) {
        super(baseUrl, baseXml);
        mListener = listener;
    }

    @Override
    public void registerParser(SAXPageParser base) {
        base.addXmlHandler(mBaseXml + RULES, this);
        base.addXmlHandler(mBaseXml + R_MAX_PREPARE_TIME, new SAXParser.XMLStartHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                mAdRulesGeneric.mMaxPrepareTime = Util.ParseInt(attr.getValue(VALUE), MAX_PREPARE_TIME_DEFAULT);
                return null;
            }
        });
        base.addXmlHandler(mBaseXml + R_ADVXML, new SAXParser.XMLStartHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                // update_interval is an attribute of the advxml element; an absent or unparsable
                // value gives -1.
                mAdRulesGeneric.mUpdateInterval = Util.ParseInt(attr.getValue(UPDATE_INTERVAL), UPDATE_INTERVAL_DEFAULT);
                return null;
            }
        });
        base.addXmlHandler(mBaseXml + R_MIN_DISPLAY_PERIOD, new SAXParser.XMLStartHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                // The type attribute, matched case-sensitively, routes the value to one of four
                // fields: "IMG", "VIDEO", "HTML", or mMinDisplayPeriod for any other or missing
                // type, so type="img" lands in mMinDisplayPeriod.
                String adType = attr.getValue(TYPE);
                if(AD_TYPE_IMG.equals(adType)) {
                    mAdRulesGeneric.mMinDisplayPeriodIMG = Util.ParseInt(attr.getValue(VALUE), -1);
                } else if (AD_TYPE_VIDEO.equals(adType)) {
                    // Unlike the other types, a video entry without a usable value gets 6000
                    // rather than -1. With no video entry at all, the field keeps the -1 set at
                    // rules start.
                    mAdRulesGeneric.mMinDisplayPeriodVideo = Util.ParseInt(attr.getValue(VALUE), 6000);
                } else if (AD_TYPE_HTML.equals(adType)) {
                    mAdRulesGeneric.mMinDisplayPeriodHtml = Util.ParseInt(attr.getValue(VALUE), -1);
                } else {
                    mAdRulesGeneric.mMinDisplayPeriod = Util.ParseInt(attr.getValue(VALUE), -1);
                }
                return null;
            }
        });
        base.addXmlHandler(mBaseXml + R_MIN_DISPLAY_TIME, new SAXParser.XMLStartHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                // A min_display_time without a usable value gives 5000. This field is not reset
                // when rules opens, so without the element it keeps the previous rules element's
                // value.
                mAdRulesGeneric.mMinDisplayTime = Util.ParseInt(attr.getValue(VALUE), 5000);
                return null;
            }
        });
        base.addXmlHandler(mBaseXml + R_VIDEO_CLICK, new SAXParser.XMLStartHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                // For example, mode="2click" stores 1 and "1click_silent" stores 2; "1click", a
                // missing mode or any other text stores 0.
                String clickMode = attr.getValue(MODE);
                if (MODE_1CLICK_KEY.equals(clickMode)) {
                    mAdRulesGeneric.mClickMode = MODE_1CLICK_VALUE;
                } else if (MODE_2CLICK_KEY.equals(clickMode)) {
                    mAdRulesGeneric.mClickMode = MODE_2CLICK_VALUE;
                } else if (MODE_1CLICK_SILENT_KEY.equals(clickMode)) {
                    mAdRulesGeneric.mClickMode = MODE_1CLICK_SILENT_VALUE;
                } else {
                    mAdRulesGeneric.mClickMode = MODE_DEFAULT;
                }
                return null;
            }
        });
        base.addXmlHandler(mBaseXml + R_VIDEO_URL_PARAM, new SAXParser.XMLHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                return this;
            }

            @Override
            public void endElement(String text) throws SAXException {
                // The element text is stored as is, and mVideoUrlParam is not reset at rules
                // start.
                mAdRulesGeneric.mVideoUrlParam = text;
            }
        });
        base.addXmlHandler(mBaseXml + R_VIDEO_EMBEDDED, new SAXParser.XMLHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                return this;
            }

            @Override
            public void endElement(String text) throws SAXException {
                // Unrecognised text leaves mVideoEmbedded as it was, which after a rules start is
                // VIDEO_EMBEDDED_DEFAULT (0).
                if (VIDEO_EMBEDDED_INSTREAM_KEY.equals(text)) {
                    mAdRulesGeneric.mVideoEmbedded = VIDEO_EMBEDDED_INSTREAM;
                } else if (VIDEO_EMBEDDED_INPLAYER_KEY.equals(text)) {
                    mAdRulesGeneric.mVideoEmbedded = VIDEO_EMBEDDED_INPLAYER;
                } else if (VIDEO_EMBEDDED_LOCALFILE_KEY.equals(text)) {
                    mAdRulesGeneric.mVideoEmbedded = VIDEO_EMBEDDED_LOCALFILE;
                }
            }
        });
        base.addXmlHandler(mBaseXml + R_SKIP_ADV_BTN, new SAXParser.XMLHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                // -1 is stored when the delay is missing or unparsable. With mode="disabled", the
                // -1 from the rules start is kept instead.
                if (!DISABLED.equals(attr.getValue(MODE))) {
                    mAdRulesGeneric.mSkipAdvDelay = Util.ParseInt(attr.getValue(DELAY), -1);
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
        // Resets only the fields listed here. mMinDisplayPeriodHtml, mMinDisplayPeriod,
        // mMinDisplayTime and mVideoUrlParam stay as the previous rules element set them.
        mAdRulesGeneric.mMaxPrepareTime = MAX_PREPARE_TIME_DEFAULT;
        mAdRulesGeneric.mUpdateInterval = UPDATE_INTERVAL_DEFAULT;
        mAdRulesGeneric.mMinDisplayPeriodIMG = DISPLAY_PERIOD_IMG_DEFAULT;
        mAdRulesGeneric.mMinDisplayPeriodVideo = DISPLAY_PERIOD_IMG_DEFAULT;
        mAdRulesGeneric.mClickMode = MODE_DEFAULT;
        mAdRulesGeneric.mVideoEmbedded = VIDEO_EMBEDDED_DEFAULT;
        mAdRulesGeneric.mSkipAdvDelay = -1;
        return this;
    }

    @Override
    public void endElement(String text) throws SAXException {
        // The same instance is passed every time; the next rules element resets and rewrites it in
        // place.
        mListener.onNewAdRulesGeneric(mAdRulesGeneric);
    }



}
