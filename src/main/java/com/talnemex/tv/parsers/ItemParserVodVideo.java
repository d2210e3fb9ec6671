/*
 * Builds VodVideo objects from video elements. startElement creates one from the id and the
 * resolved href. Child handlers then write the name, description, date, duration, preview images
 * and streams link straight into the shared mVodVideo field, so they depend on the video element
 * being open. endElement passes the finished object to the listener and clears the field. A single
 * UTC Time instance is reused to parse every date.
 */
package com.talnemex.tv.parsers;

import android.text.format.Time;
import android.util.TimeFormatException;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.Image;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.utils.SAXParser;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemParserVodVideo extends ItemParserBase implements SAXParser.XMLHandler,
        ItemParserImage.OnNewImageListener {

    private final OnNewVodVideoListener mListener;
    private final Time mTime;
    private static final String PREVIEW = "preview";

    private static final String VIDEO = XmlConst.makeFullName("video");

    private static final String V_NAME = XmlConst.makeFullName("video", "name");
    private static final String V_DESCRIPTION = XmlConst.makeFullName("video", "description");
    private static final String V_DATE = XmlConst.makeFullName("video", "date");
    private static final String V_DURATION = XmlConst.makeFullName("video", "duration");
    private static final String V_STREAMS = XmlConst.makeFullName("video", "streams");
    private static final String V_WATCH = XmlConst.makeFullName("video", "watch");

    public interface OnNewVodVideoListener {
        void onNewVodVideo(VodVideo vod);
    }

    private VodVideo mVodVideo;

    public ItemParserVodVideo(URL baseUrl, String baseXml, OnNewVodVideoListener listener) {
        super(baseUrl, baseXml);
        mListener = listener;
        mTime = new Time("UTC");
    }

    @Override
    public void registerParser(SAXPageParser base) {
        base.addXmlHandler(mBaseXml + VIDEO, this);
        base.addXmlHandler(mBaseXml + V_NAME, new SAXParser.XMLElementHandler() {

            @Override
            public void endElement(String value) throws SAXException {
                mVodVideo.mName = value;
            }
        });

        base.addXmlHandler(mBaseXml + V_DESCRIPTION, new SAXParser.XMLElementHandler() {

            @Override
            public void endElement(String value) throws SAXException {
                mVodVideo.mDescription = value;
            }
        });

        base.addXmlHandler(mBaseXml + V_DATE, new SAXParser.XMLElementHandler() {

            @Override
            public void endElement(String value) throws SAXException {
                try {
                    // The date is parsed as RFC 3339. A malformed value only prints the stack
                    // trace and leaves mDate unchanged, so the rest of the video still parses.
                    // toMillis(false) makes Time use its own daylight-saving field rather than
                    // ignore it.
                    mTime.parse3339(value);
                    mVodVideo.mDate = mTime.toMillis(false);
                } catch (TimeFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        // Image elements under the video element, with the tag name preview, arrive at onNewImage.
        new ItemParserImage(mBaseUrl, mBaseXml + VIDEO, PREVIEW, this).registerParser(base);

        base.addXmlHandler(mBaseXml + V_DURATION, new SAXParser.XMLElementHandler() {

            @Override
            public void endElement(String value) throws SAXException {
                String displayDuration;
                // Values containing a colon, like "01:30:00", are kept as written. A plain number
                // such as "5400" is read as seconds and formatted by Util.getDuration. "0", or any
                // text for which Util.ParseInt falls back to its default 0, is kept raw.
                if (value.contains(":")) {
                    displayDuration = value;
                } else {
                    final int seconds = Util.ParseInt(value, 0);
                    if(seconds == 0){
                        displayDuration = value;
                    } else {
                        displayDuration = Util.getDuration(seconds);
                    }
                }
                mVodVideo.mDuration = displayDuration;
            }
        });

        base.addXmlHandler(mBaseXml + V_STREAMS, new SAXParser.XMLStartHandler() {

            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                mVodVideo.mStreamsHref = Util.ConvertUrl(mBaseUrl, attr.getValue("href"));
                return null;
            }
        });

        // Both streams and watch set mStreamsHref, so when a video has both, the one later in the
        // document wins.
        base.addXmlHandler(mBaseXml + V_WATCH, new SAXParser.XMLStartHandler() {

            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                mVodVideo.mStreamsHref = Util.ConvertUrl(mBaseUrl, attr.getValue("href"));
                return null;
            }
        });
    }

    @Override
    public SAXParser.XMLEndHandler startElement(Attributes attr) {
        final String href = Util.ConvertUrl(mBaseUrl, attr.getValue("href"));
        final String id = attr.getValue("id");
        mVodVideo = new VodVideo(id, href);
        return this;
    }

    @Override
    public void endElement(String value) throws SAXException {
        mListener.onNewVodVideo(mVodVideo);
        mVodVideo = null;
    }

    @Override
    public void onNewImage(String tagName, Image image) {
        mVodVideo.mPreview = image;
        mVodVideo.mLogos.add(image);
    }

}
