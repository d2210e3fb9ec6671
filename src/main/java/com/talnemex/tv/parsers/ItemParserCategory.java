/*
 * Builds one MarketCategory per category element under the base path and reports it to the
 * listener when the element ends. The start tag resets the shared fields and reads id, href,
 * content href and layout. While the element is open, child handlers fill the name and description
 * and an image parser fills the logo; the end tag then assembles them. Because these fields are
 * shared across categories, the reset at each start keeps one category's name, description or logo
 * from leaking into the next.
 */
package com.talnemex.tv.parsers;

import android.text.TextUtils;

import com.talnemex.tv.market.items.Image;
import com.talnemex.tv.market.items.MarketCategory;
import com.talnemex.utils.SAXParser.XMLElementHandler;
import com.talnemex.utils.SAXParser.XMLEndHandler;
import com.talnemex.utils.SAXParser.XMLHandler;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reports one MarketCategory per category element under the base path: id, href, content href and layout from its
 * attributes (the layout as the market page reads its ui_layout), name and description from its children, and its
 * logo.
 */
public class ItemParserCategory extends ItemParserBase implements XMLHandler, ItemParserImage.OnNewImageListener {

	public interface OnNewCategoryListener {
		void onNewCategory(MarketCategory category);
	}

	private static final String CATEGORY = XmlConst.makeFullName(XmlConst.CATEGORY);
	private static final String C_NAME = XmlConst.makeFullName(XmlConst.CATEGORY, XmlConst.NAME);
	private static final String C_DESCRIPTION = XmlConst.makeFullName(XmlConst.CATEGORY, XmlConst.DESCRIPTION);
	private static final String CONTENT_HREF = "content_href";
	private static final String UI_LAYOUT = "ui_layout";
	private static final String SUBCATEGORIES_WITH_PREVIEWS = "subcategories_with_previews";
	private static final String VIDEOS_LIST = "videos_list";

	private final OnNewCategoryListener mListener;
	private String mId;
	private String mHref;
	private String mContentHref;
	private String mName;
	private String mDescription;
	private Image mLogo;
	private int mContentType;

	public ItemParserCategory(URL baseUrl, String baseXml, OnNewCategoryListener listener) {
		super(baseUrl, baseXml);
		mListener = listener;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		// This instance is both the start and the end handler for the category element itself.
		base.addXmlHandler(mBaseXml + CATEGORY, this);
		base.addXmlHandler(mBaseXml + C_NAME, new XMLElementHandler() {
			@Override
			public void endElement(String body) throws SAXException {
				mName = body;
			}
		});
		base.addXmlHandler(mBaseXml + C_DESCRIPTION, new XMLElementHandler() {
			@Override
			public void endElement(String body) throws SAXException {
				// Only the description is trimmed; the name is kept exactly as given.
				mDescription = body.trim();
			}
		});
		new ItemParserImage(mBaseUrl, mBaseXml + CATEGORY, XmlConst.LOGO, this).registerParser(base);
	}

	@Override
	public XMLEndHandler startElement(Attributes attr) {
		mId = attr.getValue(ID);
		mHref = Util.ConvertUrl(mBaseUrl, attr.getValue(HREF));
		final String contentHref = attr.getValue(CONTENT_HREF);
		// A missing content href becomes an empty string instead of a resolved url.
		mContentHref = contentHref == null ? "" : Util.ConvertUrl(mBaseUrl, contentHref);
		final String layout = attr.getValue(UI_LAYOUT);
		// Maps the layout attribute to a content type: subcategories_with_previews gives video
		// categories, videos_list gives a video list, and any other or missing value gives
		// various.
		if (TextUtils.equals(layout, SUBCATEGORIES_WITH_PREVIEWS)) {
			mContentType = MarketCategory.CONTENT_TYPE_VIDEO_CATEGORIES;
		} else if (TextUtils.equals(layout, VIDEOS_LIST)) {
			mContentType = MarketCategory.CONTENT_TYPE_VIDEO_LIST;
		} else {
			mContentType = MarketCategory.CONTENT_TYPE_VARIOUS;
		}
		mName = "";
		mDescription = "";
		mLogo = null;
		return this;
	}

	@Override
	public void onNewImage(String imgType, Image image) {
		// Called for each logo element inside the open category; a later logo replaces an earlier
		// one.
		mLogo = image;
	}

	@Override
	public void endElement(String body) throws SAXException {
		mListener.onNewCategory(new MarketCategory(mHref, mContentHref, mName, mDescription, mLogo, mId, mContentType));
	}
}
