/*
 * Builds a content listing page from a response/content element. Starting the element resets the
 * title, item list, category id and content type. Category, channel and VOD video parsers attached
 * to the items child append to the shared list, and a category child supplies the id. Closing the
 * element wraps everything with a parent MarketCategory in a Bundle and sends it.
 */
package com.talnemex.tv.parsers;

import android.os.Bundle;
import android.text.TextUtils;

import com.talnemex.baselib.parsers.OnPageRecievedListener;
import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.MarketCategory;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.utils.SAXParser;

import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageParserContent extends PageParserBase implements
		SAXParser.XMLHandler, ItemParserCategory.OnNewCategoryListener,
		ItemParserChannel.OnNewContentListener, ItemParserVodVideo.OnNewVodVideoListener {

	public static final String INTENT_FILTER = ".page_content";

	public static final String KEY_TITLE = "title";
	public static final String KEY_ITEMS = "items";
	public static final String KEY_CATEGORY = "category";

	private static final String CATEGORIES = "categories";
	private static final String VIDEOS = "videos";

	private static final String CONTENT = XmlConst.makeFullName("response", "content");
	private static final String C_CATEGORY = XmlConst.makeFullName("response", "content", "category");
	private static final String C_ITEMS = XmlConst.makeFullName("response", "content", "items");

	private ArrayList<ItemUi> mItems;
	private String mTitle;
	private int mContentType;
	private String mCategoryId;

	public PageParserContent(OnPageRecievedListener listener) {
		super(listener);
	}

	@Override
	public String getIntentFilter() {
		return INTENT_FILTER;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		super.registerParser(base);
		final URL url = base.getUrl();
		base.addXmlHandler(CONTENT, this);
		// Records the id attribute of the category child as the listing's category id.
		base.addXmlHandler(C_CATEGORY, new SAXParser.XMLStartHandler() {
			@Override
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				mCategoryId = attr.getValue("id");
				return null;
			}
		});
		new ItemParserCategory(url, C_ITEMS, this).registerParser(base);
		new ItemParserChannel(url, C_ITEMS, this).registerParser(base);
		new ItemParserVodVideo(url, C_ITEMS, this).registerParser(base);
	}

	@Override
	public SAXParser.XMLEndHandler startElement(Attributes attr) {
		mTitle = attr.getValue("title");
		mItems = new ArrayList<ItemUi>(16);
		// Reset to empty so a listing without a category child gets an empty category id and page
		// id rather than the value left by a previous element.
		mCategoryId = "";
		String type = attr.getValue("type");
		// content types: 0 - default, 1 - mixed, 2 - VOD videos
		if (TextUtils.isEmpty(type)) {
			mContentType = 0;
		} else if (TextUtils.equals(type, CATEGORIES)) {
			mContentType = 0;
		} else if (TextUtils.equals(type, VIDEOS)) {
			mContentType = 2;
		} else {
			mContentType = 0;			
		}
		return this;
	}

	@Override
	public void endElement(String text) throws SAXException {
		Bundle page = new Bundle();
		page.putString(KEY_TITLE, mTitle);
		// The parent takes the final type, which nested categories may have raised to mixed after
		// the start tag set it.
		MarketCategory parent = new MarketCategory(mUrl, mTitle, "", null, mCategoryId, mContentType);
		page.putParcelable(KEY_CATEGORY, parent);
		page.putParcelableArrayList(KEY_ITEMS, mItems);
		page.putString(KEY_PAGE_ID, mCategoryId);
		sendPage(page);
		mItems = null;
	}

	@Override
	public void onNewCategory(MarketCategory category) {
		mItems.add(category);
		// A subcategory of VOD videos turns the listing mixed: a categories listing that contains
		// one category of type 2 ends up with type 1.
		if (category.mContentType == 2) {
			mContentType = 1;
		}
	}

	@Override
	public void OnNewContent(MarketChannel content) {
		mItems.add(content);
	}

	@Override
	public void onNewVodVideo(VodVideo item) {
		mItems.add(item);
	}

}
