/*
 * Runs the page parsers over inline XML strings through the JDK's SAX reader, with SAXPageParser
 * as the handler that passes elements to a given item parser. Page parsers report each finished
 * page as a Bundle to a callback that adds it to a list, and the two-argument helper expects
 * exactly one such page. The advertisement parser instead reports Advertisement objects directly.
 * Each test checks how attributes and text are mapped: relative hrefs resolved against BASE's
 * host, text trimmed, values mapped to constants, and tracking events kept in document order.
 */
package com.talnemex.tv.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcelable;

import com.talnemex.tv.market.items.AdRules;
import com.talnemex.tv.market.items.AdTracking;
import com.talnemex.tv.market.items.AdVast;
import com.talnemex.tv.market.items.AdVastInLine;
import com.talnemex.tv.market.items.AdVastTrackingEvent;
import com.talnemex.tv.market.items.Advertisement;
import com.talnemex.tv.market.items.MarketCategory;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.MarketPayment;
import com.talnemex.tv.market.items.MarketSubscription;
import com.talnemex.tv.market.items.MarketTab;
import com.talnemex.tv.market.items.VodVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * The XML page parsers read a small document through SAXPageParser's handlers (SAX, as the app parses pages): the market page
 * with its tabs and items (a channel with logo, rating, live preview and a subscription with a payment, a category,
 * a video), the account page's menu actions, a VAST ad, and an ad with its rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PageParsersTest {
    private static final String BASE = "http://127.0.0.1:8080/pages/market";

    /**
     * The page parser's handlers get the document from the JDK's SAX reader: SAXPageParser.run() hands the stream
     * to android.util.Xml, whose native Expat reader Robolectric lacks.
     */
    private static void parse(ItemParser parser, String xml) throws Exception {
        // The JDK's Xerces implementation is named explicitly, so the factory does not pick
        // another implementation from the classpath.
        final SAXParserFactory factory = SAXParserFactory.newInstance(
                "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl", null);
        // With namespace awareness on, the reader passes each element's local name to the handler.
        factory.setNamespaceAware(true);
        final SAXPageParser handler = new SAXPageParser(parser, null, BASE);
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
    }

    /**
     * Fails unless the document produced exactly one page, and returns that page.
     */
    private static Bundle parse(PageParserBase parser, final List<Bundle> pages, String xml) throws Exception {
        parse(parser, xml);
        assertEquals(1, pages.size());
        return pages.get(0);
    }

    @Test
    public void marketPageGivesTabsAndItems() throws Exception {
        final List<Bundle> pages = new ArrayList<>();
        final String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<response><market title=\"Market\" ui_layout=\"videos_list\">"
                + "<tabs><tab href=\"/tabs/1\" type=\"tv\">Channels</tab>"
                + "<tab href=\"/tabs/2\" type=\"vod\" selected=\"true\">Movies</tab></tabs>"
                + "<category id=\"cat7\"/>"
                + "<items>"
                + "<channel id=\"ch1\" free=\"true\" status=\"subscribed\" href=\"/ch/1\">"
                + "<name>First</name><description>  News all day </description>"
                + "<streams href=\"/ch/1/streams\"/>"
                + "<logo href=\"/img/ch1.png\" width=\"120\"/>"
                + "<rating votes=\"10\" value=\"4\" my_rating=\"5\"/>"
                + "<live_preview href=\"/prev/ch1.jpg\" width=\"320\" update_time=\"30000\"/>"
                + "<subscriptions><subscription id=\"s1\"><name>Basic</name>"
                + "<payments><payment id=\"p1\" type=\"sms\" href=\"/pay/p1\" phone=\"1234\" period=\"month\">"
                + "<name>By SMS</name><price>1.99 EUR</price></payment></payments>"
                + "</subscription></subscriptions>"
                + "</channel>"
                + "<category id=\"c2\" href=\"/cat/2\" content_href=\"/cat/2/items\" ui_layout=\"subcategories_with_previews\">"
                + "<name>Kids</name><logo href=\"http://cdn.example/kids.png\" width=\"64\"/></category>"
                + "<video id=\"v3\"><name>Film</name><preview href=\"/img/v3.jpg\" width=\"200\"/></video>"
                + "</items></market></response>";
        // pages::add is the parser's callback, so the finished page lands in pages.
        final Bundle page = parse(new PageParserMarket(pages::add), pages, xml);

        assertEquals(".page_market", page.getString(PageParserMarket.KEY_INTENT_FILTER));
        assertEquals("Market", page.getString(PageParserMarket.KEY_TITLE));
        assertEquals("cat7", page.getString(PageParserMarket.KEY_CATEGORY_ID));
        final ArrayList<MarketTab> tabs = page.getParcelableArrayList(PageParserMarket.KEY_TABS);
        assertEquals(2, tabs.size());
        assertEquals("Channels", tabs.get(0).mName);
        // The second tab carries selected="true", so the index is 1 and its "/tabs/2" href is
        // resolved against BASE.
        assertEquals(1, page.getInt(PageParserMarket.KEY_SELECTED_TAB));
        assertEquals("http://127.0.0.1:8080/tabs/2", page.getString(PageParserMarket.KEY_SELECTED_TAB_URL));

        final ArrayList<Parcelable> items = page.getParcelableArrayList(PageParserMarket.KEY_ITEMS);
        assertEquals(3, items.size());
        final MarketChannel channel = (MarketChannel) items.get(0);
        assertEquals("ch1", channel.mId);
        assertEquals("First", channel.mName);
        // The description's surrounding spaces are trimmed: "  News all day " becomes "News all
        // day".
        assertEquals("News all day", channel.mDescription);
        assertTrue(channel.mIsFree);
        // status="subscribed" sets mIsSubscribed; no attribute in the document sets the bookmark,
        // so it stays false.
        assertTrue(channel.mIsSubscribed);
        assertFalse(channel.mIsBookmarked);
        assertEquals("http://127.0.0.1:8080/ch/1/streams", channel.mStreamsHref);
        assertEquals(1, channel.mLogos.size());
        assertEquals("http://127.0.0.1:8080/img/ch1.png", channel.mLogos.get(0).mUrl);
        assertEquals(120, channel.mLogos.get(0).mWidth);
        assertEquals(10, channel.mRating.mVotes);
        assertEquals(4, channel.mRating.mValue);
        assertEquals(5, channel.mRating.mMyRating);
        assertEquals(1, channel.mPreviews.size());
        assertEquals(30000, channel.mPreviews.get(0).mUpdateTimeMs);
        assertEquals(1, channel.mSubscriptions.size());
        final MarketSubscription subscription = channel.mSubscriptions.get(0);
        assertEquals(1, subscription.mPayments.size());
        final MarketPayment payment = subscription.mPayments.get(0);
        assertEquals("By SMS", payment.mName);
        assertEquals("1.99 EUR", payment.mPrice.mFormattedPrice);
        assertEquals("http://127.0.0.1:8080/pay/p1", payment.mHref);
        // The phone number is kept as given and not resolved as a link.
        assertEquals("1234", payment.mPhone);
        assertEquals("month", payment.mPeriod);

        final MarketCategory category = (MarketCategory) items.get(1);
        assertEquals("c2", category.mId);
        assertEquals("Kids", category.mName);
        assertEquals("http://127.0.0.1:8080/cat/2/items", category.mContentHref);
        // The category's ui_layout "subcategories_with_previews" maps to
        // CONTENT_TYPE_VIDEO_CATEGORIES, and its content_href is resolved against BASE.
        assertEquals(MarketCategory.CONTENT_TYPE_VIDEO_CATEGORIES, category.mContentType);
        assertNotNull(category.mLogo);
        assertEquals("http://cdn.example/kids.png", category.mLogo.mUrl);

        final VodVideo video = (VodVideo) items.get(2);
        assertEquals("v3", video.getId());
        assertEquals("Film", video.mName);
    }

    @Test
    public void accountMenuActionsAreNamedActions() throws Exception {
        final List<Bundle> pages = new ArrayList<>();
        // The link action's "/help" target is resolved against BASE, while the CALL action's "555"
        // is kept as given.
        final String xml = "<response><account><config><menu_actions>"
                + "<action name=\"Help\" type=\"link\" target=\"/help\" default=\"true\"/>"
                + "<action name=\"Call us\" type=\"CALL\" target=\"555\"/>"
                + "</menu_actions></config></account></response>";
        final Bundle page = parse(new PageParserAccount(pages::add), pages, xml);

        final ArrayList<Parcelable> actions = page.getParcelableArrayList(PageParserAccount.KEY_MENU_ACTIONS);
        assertNotNull(actions);
        assertEquals(2, actions.size());
        final com.talnemex.tv.market.items.MenuAction help = (com.talnemex.tv.market.items.MenuAction) actions.get(0);
        assertEquals("Help", help.mName);
        assertEquals("http://127.0.0.1:8080/help", help.mTarget);
        // default="true" marks the Help action as the default one.
        assertTrue(help.mDefault);
        final com.talnemex.tv.market.items.MenuAction call = (com.talnemex.tv.market.items.MenuAction) actions.get(1);
        assertEquals("Call us", call.mName);
        assertEquals("555", call.mTarget);
    }

    @Test
    public void vastPageGivesTheAdWithItsVideoAndTracking() throws Exception {
        final List<Bundle> pages = new ArrayList<>();
        final String xml = "<vast><ad id=\"a1\"><inline><adtitle>Promo</adtitle>"
                + "<impression>/imp</impression><error>/err</error>"
                + "<creatives><creative sequence=\"1\"><linear><duration>00:00:15</duration>"
                + "<trackingevents><tracking event=\"start\">/t/start</tracking>"
                + "<tracking event=\"complete\">/t/end</tracking></trackingevents>"
                + "<mediafiles><mediafile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"800\" width=\"640\""
                + " height=\"360\">/v/ad.mp4</mediafile></mediafiles></linear></creative></creatives>"
                + "<extensions><extension type=\"skip\"><tracking event=\"Skip\">/t/skip</tracking></extension></extensions>"
                + "</inline></ad></vast>";
        final Bundle page = parse(new PageParserAdVast(pages::add), pages, xml);

        final AdVast ad = page.getParcelable(PageParserAdVast.KEY_AD);
        assertEquals("a1", ad.mId);
        final AdVastInLine inLine = ad.mInLine;
        assertEquals("Promo", inLine.mAdTitle);
        // The duration "00:00:15" becomes 15000 ms.
        assertEquals(15000, inLine.mDurationMs);
        // Impression, error and the linear start and complete events, in document order; the Skip
        // tracking inside the extension is not among them.
        assertEquals(4, inLine.mTrackingEvents.size());
        assertEquals(AdVastTrackingEvent.IMPRESSION, inLine.mTrackingEvents.get(0).mEvent);
        assertEquals("http://127.0.0.1:8080/imp", inLine.mTrackingEvents.get(0).mUrl);
        assertEquals(AdVastTrackingEvent.ERROR, inLine.mTrackingEvents.get(1).mEvent);
        assertEquals(AdVastTrackingEvent.START, inLine.mTrackingEvents.get(2).mEvent);
        assertEquals(AdVastTrackingEvent.COMPLETE, inLine.mTrackingEvents.get(3).mEvent);
        assertEquals(1, inLine.mMediaFiles.size());
        assertEquals(800, inLine.mMediaFiles.get(0).mBitrate);
        // The inline ad's advertisement takes its video from the media file url and its id from
        // the ad element.
        assertEquals("http://127.0.0.1:8080/v/ad.mp4", inLine.mAdvertisement.mVideo);
        assertEquals(2, inLine.mAdvertisement.mType);
        assertEquals("a1", inLine.mAdvertisement.mId);
        assertEquals(1, inLine.mExtensions.size());
        assertEquals("skip", inLine.mExtensions.get(0).mType);
        // The extension's tracking event "Skip" is stored in lower case.
        assertEquals("skip", ((AdTracking) inLine.mExtensions.get(0).mExtensions.get(0)).mEvent);
    }

    @Test
    public void advertisementWithItsRules() throws Exception {
        final List<Advertisement> ads = new ArrayList<>();
        final String xml = "<ads><ad id=\"b1\" type=\"img\" sx=\"640\" caching=\"true\">"
                + "<url>/img/banner.GIF</url><beacons><beacon>/b/1</beacon></beacons>"
                + "<actions><action type=\"LINK\" target=\"/go\"/></actions>"
                + "<rules><valid start=\"2026-01-01T00:00:00Z\" end=\"2099-06-01T00:00:00Z\" max=\"3\"/>"
                + "<priority level=\"2\" weight=\"5\"/><allowed-channels>ch2,ch1</allowed-channels>"
                + "<video_embedded>inplayer</video_embedded><skip_adv_btn delay=\"5\"/></rules></ad></ads>";
        // This parser is given the base URL and "/ads" itself, and it reports each Advertisement
        // to the list rather than a page, so the single-page check is not used.
        parse(new ItemParserAdvertisement(new java.net.URL(BASE), "/ads", ads::add), xml);

        assertEquals(1, ads.size());
        final Advertisement ad = ads.get(0);
        assertEquals("b1", ad.mId);
        assertEquals(1, ad.mType); // an image whose url ends in gif is a gif ad
        assertEquals(640, ad.mSx);
        // The document gives only sx, so mSy is 250 without any attribute for it.
        assertEquals(250, ad.mSy);
        assertTrue(ad.mCaching);
        assertEquals("http://127.0.0.1:8080/img/banner.GIF", ad.mUrl);
        assertEquals("http://127.0.0.1:8080/b/1", ad.mBeacons.get(0));
        assertEquals("http://127.0.0.1:8080/go", ad.mActions.get(0).mTarget);
        final AdRules rules = ad.mAdRules;
        assertEquals(3, rules.mMaxImpressions);
        assertEquals(2, rules.mPriorityLevel);
        assertEquals(5, rules.mPriorityWeight);
        // The allowed channels "ch2,ch1" come back split and sorted as ch1, ch2.
        assertEquals(java.util.Arrays.asList("ch1", "ch2"), rules.mAllowedChannels);
        assertEquals(2, rules.mVideoEmbedded);
        assertEquals(5, rules.mSkipAdvDelay);
        // Both validity times are parsed, and the start lies before the end.
        assertTrue(rules.mValidStart < rules.mValidEnd);
        // the end's year is kept within 2037
        assertTrue(rules.mValidEnd < 2147483647000L);
    }
}
