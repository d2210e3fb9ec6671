package com.talnemex.widgets;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of the TV's web pages: it takes focus, so the remote's keys reach the page.
 */
public class TvWebView extends WebView {

	public TvWebView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
}
