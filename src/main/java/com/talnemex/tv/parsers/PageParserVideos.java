/*
 * Builds a page of VOD videos from a SAX parse. The parser registers itself for the videos
 * element, an item parser for its items child, and a start-only handler that records the id of its
 * category child. Opening videos starts a new list and reads the title attribute. Closing it
 * bundles the videos, the title and the category id (stored both as pageId and as catId), plus a
 * parent MarketCategory built from the page URL, title and id, then sends the bundle.
 */
package com.talnemex.tv.parsers;

import android.os.Bundle;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.MarketCategory;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.tv.market.items.interfaces.ItemBase;
import com.talnemex.utils.SAXParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageParserVideos extends PageParserBase 
	implements SAXParser.XMLHandler, ItemParserVodVideo.OnNewVodVideoListener{
	
	public final static String INTENT_FILTER = ".page_videos";
	public static final String KEY_INTENT_FILTER = "intentFilter";
	public static final String KEY_ITEMS = "items";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CATEGORY_ID = "catId";

	private static final String VIDEOS = XmlConst.makeFullName("response", "videos");

	private static final String V_ITEMS = XmlConst.makeFullName("response", "videos", "items");

	private static final String V_CATEGORY = XmlConst.makeFullName("response", "videos", "category");

	private static final String TITLE = "title";
	private String mTitle;
    private String mCategoryId;
	private ArrayList<VodVideo> mVideos;
	/**
	 * Page URL captured at registration; it becomes the URL of the parent category sent with the
	 * page.
	 */
	private String mUrl;
	
    public PageParserVideos(com.talnemex.baselib.parsers.OnPageRecievedListener mListener) {
		super(mListener);
	}
    
	@Override
	public String getIntentFilter() {
		return INTENT_FILTER;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void registerParser(final SAXPageParser base) {
		super.registerParser(base);
		mUrl = base.getUrlString();
		// PAGE::videos //
		base.addXmlHandler(VIDEOS, this);
        new ItemParserVodVideo(base.getUrl(), V_ITEMS, this).registerParser(base);

        // PAGE::videos -> CATEGORY //
        base.addXmlHandler(V_CATEGORY, new SAXParser.XMLStartHandler() {
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				mCategoryId = attr.getValue("id");
				return null;
			}
		});
	}

	/**
	 * Runs when videos opens; the new list collects every video reported until the element closes.
	 */
	public SAXParser.XMLEndHandler startElement(Attributes attr) {
		mVideos = new ArrayList<VodVideo>();
        mTitle = attr.getValue(TITLE);
        return this;
	}

	public void endElement(String text) throws SAXException {
		Bundle page = new Bundle();
        page.putParcelableArrayList(KEY_ITEMS, mVideos);
        
        page.putString(KEY_TITLE, mTitle);
        // The category id serves as the page id; it stays null when no category element with an id
        // was seen.
        page.putString("pageId", mCategoryId);
        page.putString(KEY_CATEGORY_ID, mCategoryId);
        // Parent category describing this page, built from the page URL, title and category id;
        // the other arguments are fixed values.
        ItemBase parent = new MarketCategory(mUrl, mTitle, "", null, mCategoryId, 2);
        page.putParcelable(KEY_CATEGORY, parent);
        sendPage(page);
        // Releases the list; the next videos element creates its own.
        mVideos = null;
	}

	public void onNewVodVideo(VodVideo item) {
		mVideos.add(item);
	}
	
}
