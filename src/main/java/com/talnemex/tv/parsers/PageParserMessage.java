/*
 * Builds a message dialog page from either a top-level message element or response/message. The
 * start tag sets the title and empties the text and action list. A text child sets the message,
 * and each button child becomes an Action. Closing the element sends a Bundle with the fixed page
 * id message.
 */
package com.talnemex.tv.parsers;

import android.os.Bundle;
import android.text.TextUtils;

import com.talnemex.baselib.parsers.OnPageRecievedListener;
import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.Action;
import com.talnemex.utils.SAXParser;
import com.talnemex.utils.Util;

import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageParserMessage extends PageParserBase implements SAXParser.XMLHandler {

	public static final String INTENT_FILTER = ".page_message";

	public static final String KEY_MESSAGE = "message";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ACTIONS = "actions";
	public static final String KEY_INTENT_FILTER = "intentFilter";
	
	public static final String PAGE_ID_VALUE = "message";
	
	private static final String MESSAGE = XmlConst.makeFullName("message");
	private static final String TITLE = "title";
	private static final String OK = "ok";
	private static final String CANCEL = "cancel";
	private static final String ACTION = "action";

	private static final String R_MESSAGE = XmlConst.makeFullName("response", "message");
	private static final String M_TEXT = XmlConst.makeFullName("response", "message", "text");
	private static final String M_BUTTON = XmlConst.makeFullName("response", "message", "buttons", "button");

	private String mMessage;
	private String mTitle;
	private ArrayList<Action> mActions;

	public PageParserMessage(OnPageRecievedListener listener) {
		super(listener);
	}

	@Override
	public void registerParser(SAXPageParser base) {
		super.registerParser(base);
		base.addXmlHandler(MESSAGE, this);
		base.addXmlHandler(R_MESSAGE, this);
		// Text from this child takes priority; endElement uses the element's own text only when
		// this left the message empty.
		base.addXmlHandler(M_TEXT, new SAXParser.XMLElementHandler() {
			@Override
			public void endElement(String text) throws SAXException {
				mMessage = text;
			}
		});
		final URL baseUrl = base.getUrl();
		base.addXmlHandler(M_BUTTON, new SAXParser.XMLStartHandler() {
			@Override
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				final String title = attr.getValue(TITLE);
				final String href = Util.ConvertUrl(baseUrl, attr.getValue("href"));
				// action codes: 6 - external link, 7 - ok, 8 - cancel, -1 - none
				final int action;
				// A non-empty href makes the button an external link with code 6, whatever its
				// action attribute says. Otherwise action ok gives 7, cancel gives 8, and anything
				// else, including a missing attribute, gives -1.
				if (TextUtils.isEmpty(href)) {
					final String actionString = attr.getValue(ACTION);
					if (TextUtils.equals(actionString, OK)) {
						action = 7;
					} else if (TextUtils.equals(actionString, CANCEL)) {
						action = 8;
					} else {
						action = -1;
					}
				} else {
					action = 6;
				}
				Action act = new Action(action, title, href, 0);
				mActions.add(act);
				return null;
			}
		});
	}

	@Override
	public SAXParser.XMLEndHandler startElement(Attributes attr) {
		mTitle = attr.getValue(TITLE);
		mActions = new ArrayList<Action>();
		// Emptied for each element so text from an earlier message cannot carry into this one.
		mMessage = "";
		return this;
	}

	@Override
	public void endElement(String text) throws SAXException {
		Bundle res = new Bundle();
		if (TextUtils.isEmpty(mMessage)) {
			mMessage  = text;
		}
		res.putString(KEY_MESSAGE, mMessage);
		res.putString(KEY_TITLE, mTitle);
		// The actions key is put only when at least one button was seen, so receivers find no key
		// rather than an empty list.
		if (mActions.size() > 0) {
			res.putParcelableArrayList(KEY_ACTIONS, mActions);
			mActions = null;
		}
		// With a fixed id, every message page shares one id instead of one derived from the URL.
		res.putString(KEY_PAGE_ID, PAGE_ID_VALUE);
		sendPage(res);
	}

	@Override
	public String getIntentFilter() {
		return INTENT_FILTER;
	}

}
