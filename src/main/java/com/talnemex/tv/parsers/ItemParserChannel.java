/*
 * Assembles a MarketChannel from a channel element and its descendants and reports it to the
 * content listener when the channel closes. The instance handles the channel element itself, and
 * startElement creates mRes from the channel's attributes. Every child handler and every nested
 * parser (logos, screenshots, two live preview sources, rating, subscriptions) writes into that
 * same pending object, either directly or through this class's listener callbacks. endElement
 * sorts the collected previews and hands the channel on. Child elements must therefore appear
 * inside a channel element, the only time mRes is set.
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.Image;
import com.talnemex.tv.market.items.LivePreview;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.MarketSubscription;
import com.talnemex.tv.market.items.Rating;
import com.talnemex.tv.parsers.ItemParserImage.OnNewImageListener;
import com.talnemex.tv.parsers.ItemParserLivePreview.OnNewLivePreviewListener;
import com.talnemex.tv.parsers.ItemParserRating.OnNewRatingListener;
import com.talnemex.tv.parsers.ItemParserSubscription.OnNewSubscriptionListener;
import com.talnemex.utils.SAXParser.XMLEndHandler;
import com.talnemex.utils.SAXParser.XMLHandler;
import com.talnemex.utils.SAXParser.XMLStartHandler;
import com.talnemex.utils.Util;

import java.net.URL;
import java.util.Collections;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemParserChannel extends ItemParserBase implements OnNewImageListener,
        OnNewSubscriptionListener, OnNewRatingListener, OnNewLivePreviewListener,
        XMLHandler {

    public interface OnNewContentListener {
        void OnNewContent(MarketChannel res);
    }

    /**
     * Image type names passed to the two image parsers and matched again, ignoring case, in
     * onNewImage to choose the target list.
     */
    private static final String LOGO = "logo";
    private static final String SCREENSHOT = "screenshot";

    private static final String CHANNEL = XmlConst.makeFullName("channel");
    private static final String CH_NAME = XmlConst.makeFullName("channel", "name");
    private static final String CH_DESCRIPTION = XmlConst.makeFullName("channel",
            "description");
    private static final String CH_LANGUAGE = XmlConst.makeFullName("channel", "language");
    private static final String CH_SUBSCRIPTIONS = XmlConst.makeFullName("channel",
            "subscriptions"); //$NON-NLS
    private static final String CH_STREAMS = XmlConst.makeFullName("channel", "streams"); //$NON-NLS
    private static final String CH_SCREENSHOTS = XmlConst.makeFullName("channel",
            "screenshots"); //$NON-NLS
    private static final String CH_BOOKMARK = XmlConst.makeFullName("channel", "bookmark"); //$NON-NLS
    private static final String CH_VIDEOS = XmlConst.makeFullName("channel", "videos"); //$NON-NLS

    private final OnNewContentListener mContListener;
    /**
     * The channel under construction: non-null only between the start and end of a channel
     * element.
     */
    private MarketChannel mRes;

    public ItemParserChannel(URL url, String baseXml,
            OnNewContentListener contListener) {
        super(url, baseXml);
        mContListener = contListener;
    }

    @Override
    public void registerParser(SAXPageParser base) {
        base.addXmlHandler(mBaseXml + CHANNEL, this);

        // The streams, bookmark and videos handlers are start-only. They read just the href
        // attribute and return null, so no body is collected.
        base.addXmlHandler(mBaseXml + CH_STREAMS,
                new XMLStartHandler() {
                    @Override
                    public XMLEndHandler startElement(Attributes attr) {
                        mRes.mStreamsHref = Util.ConvertUrl(mBaseUrl,
                                attr.getValue("href"));
                        return null;
                    }
                });
        base.addXmlHandler(mBaseXml + CH_NAME, new XMLHandler() {

            @Override
            public void endElement(String body) throws SAXException {
                mRes.mName = body;
            }

            @Override
            public XMLEndHandler startElement(Attributes attr) {
                return this;
            }
        });
        base.addXmlHandler(mBaseXml + CH_DESCRIPTION, new XMLHandler() {

            @Override
            public void endElement(String body) throws SAXException {
                // Only the description is trimmed; name and language bodies are kept as read.
                mRes.mDescription = body.trim();
            }

            @Override
            public XMLEndHandler startElement(Attributes attr) {
                return this;
            }
        });
        base.addXmlHandler(mBaseXml + CH_LANGUAGE, new XMLHandler() {

            @Override
            public void endElement(String body) throws SAXException {
                mRes.mLanguage = body;
            }

            @Override
            public XMLEndHandler startElement(Attributes attr) {
                // The language id comes from the attribute at start and the language text from the
                // body at end.
                mRes.mLangId = attr.getValue("id");
                return this;
            }
        });
        // A bookmark child element overwrites the bookmark URL already taken from the channel's
        // bookmark attribute, because it is handled after the channel start.
        base.addXmlHandler(mBaseXml + CH_BOOKMARK, new XMLStartHandler() {

            @Override
            public XMLEndHandler startElement(Attributes attr) {
                mRes.mBookmark = Util.ConvertUrl(mBaseUrl,
                        attr.getValue("href"));
                return null;
            }
        });

        base.addXmlHandler(mBaseXml + CH_VIDEOS, new XMLStartHandler() {

            @Override
            public XMLEndHandler startElement(Attributes attr) {
                mRes.mVideosHref = Util.ConvertUrl(mBaseUrl,
                        attr.getValue("href"));
                return null;
            }
        });

        String channelXml = mBaseXml + CHANNEL;
        // Logos are registered relative to the channel path and screenshots relative to
        // channel/screenshots; both report to onNewImage with their type name.
        new ItemParserImage(mBaseUrl, channelXml, LOGO, this)
            .registerParser(base);
        new ItemParserImage(mBaseUrl, mBaseXml
                + CH_SCREENSHOTS,
                SCREENSHOT, this).registerParser(base);

        // The two preview parsers share the channel path and both feed onNewLivePreview, so
        // previews from either source end up in one list.
        new ItemParserLivePreview(mBaseUrl, channelXml, this)
            .registerParser(base);
        new ItemParserLivePreviewFromPreview(mBaseUrl, channelXml, this)
            .registerParser(base);
        new ItemParserRating(mBaseUrl, channelXml, this)
            .registerParser(base);
        new ItemParserSubscription(mBaseUrl,
                mBaseXml
                        + CH_SUBSCRIPTIONS, this).registerParser(base);

    }

    @Override
    public void OnNewSubscription(MarketSubscription subs) {
        // A null subscription is skipped rather than added.
        if (subs != null)
            mRes.mSubscriptions.add(subs);
    }

    @Override
    public void onNewImage(String imgType, Image image) {
        // An image with any other type name is dropped.
        if (LOGO.equalsIgnoreCase(imgType)) {
            mRes.mLogos.add(image);
        } else if (SCREENSHOT.equalsIgnoreCase(imgType)) {
            mRes.mScreenshots.add(image);
        }
    }

    @Override
    public void onNewLivePreview(LivePreview preview) {
        mRes.mPreviews.add(preview);
    }

    @Override
    public void OnNewRating(Rating rating) {
        // Each rating report replaces the previous one, so the last rating wins.
        mRes.mRating = rating;
    }

    @Override
    public XMLEndHandler startElement(Attributes attr) {
        mRes = new MarketChannel();
        mRes.mId = attr.getValue("id");
        // The flags accept "true" in any case, and a missing attribute gives false. Subscribed
        // requires status to equal "subscribed", ignoring case.
        mRes.mIsBookmarked = "true".equalsIgnoreCase(attr
                .getValue("bookmarked"));
        mRes.mIsFree = "true".equalsIgnoreCase(attr.getValue("free"));
        mRes.mIsSubscribed = "subscribed".equalsIgnoreCase(attr
                .getValue("status"));
        // Both URL attributes are resolved against the base URL.
        mRes.mHref = Util.ConvertUrl(mBaseUrl, attr.getValue("href"));
        mRes.mBookmark = Util.ConvertUrl(mBaseUrl, attr.getValue("bookmark"));
        return this;
    }

    @Override
    public void endElement(String body) throws SAXException {
        // Sorting happens once at close, after every preview from both sources has arrived.
        Collections.sort(mRes.mPreviews, LivePreview.COMPARATOR_WIDTH_TIME);
        mContListener.OnNewContent(mRes);
        // Cleared so the next channel starts from a fresh object.
        mRes = null;
    }

}
