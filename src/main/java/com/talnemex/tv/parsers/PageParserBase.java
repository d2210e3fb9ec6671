/*
 * Common base for page parsers: it records the page URL at registration and sends finished page
 * Bundles to the listener. Each Bundle is stamped with the subclass's intent filter, the URL and,
 * if none is set, a page id.
 */
package com.talnemex.tv.parsers;

import android.os.Bundle;

import com.talnemex.tv.parsers.ItemParser;
import com.talnemex.baselib.parsers.OnPageRecievedListener;

import java.net.URL;

public abstract class PageParserBase extends ItemParser {

	public static final String KEY_INTENT_FILTER = "intentFilter";
	public static final String KEY_PAGE_ID = "pageId";
	public static final String KEY_CREATE_TIME = "crTime";

	protected URL mBaseUrl;
	protected String mUrl;

	private final OnPageRecievedListener mListener;

	public PageParserBase(OnPageRecievedListener listener) {
		mListener = listener;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		mUrl = base.getUrlString();
		mBaseUrl = base.getUrl();
	}

	public abstract String getIntentFilter();

	public void sendPage(Bundle page) {
		if (mListener != null) {
			if (page == null) {
				page = new Bundle();
			}
			page.putString(KEY_INTENT_FILTER, getIntentFilter());
			page.putString("url", mUrl);
			if (!page.containsKey(KEY_PAGE_ID) && mUrl != null) {
				page.putString(KEY_PAGE_ID, mUrl.substring(mUrl.lastIndexOf("/")));
			}
			mListener.onPageRecieved(page);
		}
	}
}
