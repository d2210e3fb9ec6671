/*
 * Builds the page for a single VOD channel from a SAX parse. Opening the channel element creates a
 * VodChannel from its id attribute. Handlers for the name and description children write into that
 * object, and an item parser for its items child appends each video to it. Closing the element
 * bundles the channel, its id as pageId, and a MarketCategory built from the URL, name,
 * description and id, then sends the bundle and clears the channel.
 */
package com.talnemex.tv.parsers;

import android.os.Bundle;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.MarketCategory;
import com.talnemex.tv.market.items.VodChannel;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.tv.market.items.interfaces.ItemBase;
import com.talnemex.utils.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageParserVodChannel extends PageParserBase implements SAXParser.XMLHandler, 
		ItemParserVodVideo.OnNewVodVideoListener{

	private static final String CHANNEL = XmlConst.makeFullName("response", "channel");
	private static final String C_NAME = XmlConst.makeFullName("response", "channel",
			"name");
	private static final String C_DESCRIPTION = XmlConst
			.makeFullName("response", "channel",
					"description");
	private static final String C_ITEMS = XmlConst.makeFullName("response", "channel",
			"items");
	
	public static String INTENT_FILTER = ".page_vod_channel";
	public static final String KEY_VOD_CHANNEL = "vod";

	/**
	 * The channel being parsed; it exists only between the start and end of the channel element,
	 * and every child handler writes into it.
	 */
	private VodChannel mVodChannel;
	
	public PageParserVodChannel(com.talnemex.baselib.parsers.OnPageRecievedListener mListener) {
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
		
		// PAGE::channel //
		base.addXmlHandler(CHANNEL, this);
		
		// An element handler receives only the text at the element's end, which becomes the
		// channel name.
		base.addXmlHandler(C_NAME, new SAXParser.XMLElementHandler() {
			public void endElement(String text) throws SAXException {
				mVodChannel.mName = text;
			}
		});
		base.addXmlHandler(C_DESCRIPTION, new SAXParser.XMLElementHandler() {
			public void endElement(String text) throws SAXException {
				mVodChannel.mDescription = text;
			}
		});
		new ItemParserVodVideo(base.getUrl(), C_ITEMS, this).registerParser(base);
	}

	public SAXParser.XMLEndHandler startElement(Attributes attr) {
		// The id attribute becomes the channel id and later the page id.
		mVodChannel = new VodChannel(attr.getValue("id"));
		return this;
	}

	public void endElement(String text) throws SAXException {
		// Sends only while a channel is in progress; after a send the field is null.
		if (mVodChannel != null) {
			Bundle page = new Bundle(2);
			page.putParcelable(KEY_VOD_CHANNEL, mVodChannel);

			page.putString("pageId", mVodChannel.mId);
			
			
	        // Category view of the channel, made from its name, description and id, and sent
	        // alongside the channel itself.
	        ItemBase parent = new MarketCategory(mUrl, mVodChannel.mName, mVodChannel.mDescription, null, mVodChannel.mId, 2);
	        page.putParcelable("category", parent);
			sendPage(page);
			mVodChannel = null;
		}
	}
	
	@Override
	public void onNewVodVideo(VodVideo item) {
		// Appends to the current channel's item list, so videos are expected only inside the
		// channel element.
		mVodChannel.mItems.add(item);
	}
}
