/*
 * Produces a channel details page. A channel parser is attached to the response element, and each
 * channel it reports is wrapped in a Bundle with a localized heading and sent at once.
 */
package com.talnemex.tv.parsers;

import android.os.Bundle;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.baselib.parsers.OnPageRecievedListener;
import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.MarketChannel;

public class PageParserChannel extends PageParserBase implements ItemParserChannel.OnNewContentListener {

	public interface OnChannelPageRecieveListener {
		public void onChannelPage(MarketChannel channel);
	}
	
	public static final String INTENT_FILTER = ".page_channel";
	
	public static final String KEY_TITLE = "title";
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_INTENT_FILTER = "intentFilter";
	
	private static final String RESPONSE = XmlConst.makeFullName("response");
	/**
	 * Read from the app resources when the parser is constructed, so those resources must be
	 * available by then.
	 */
	private final String mChannelDetailsTitle = Application.getAppResources().getString(R.string.channel_details);

	public PageParserChannel(OnPageRecievedListener listener) {
		super(listener);
	}

	@Override
	public void registerParser(SAXPageParser base) {
		super.registerParser(base);
		ItemParserChannel parser = new ItemParserChannel(base.getUrl(), RESPONSE, this);
		parser.registerParser(base);
	}

	@Override
	public String getIntentFilter() {
		return INTENT_FILTER;
	}

	@Override
	public void OnNewContent(MarketChannel content) {
		Bundle bb = new Bundle();
		bb.putParcelable(KEY_CHANNEL, content);
		bb.putString(KEY_TITLE, mChannelDetailsTitle);
		// With a null channel no page id is put, so sendPage falls back to the id derived from the
		// URL.
		if (content != null) {
			bb.putString(KEY_PAGE_ID, content.mId);
		}
		sendPage(bb);
	}
}
