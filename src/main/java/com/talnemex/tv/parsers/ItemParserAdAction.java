/*
 * Builds one AdAction per action element and passes it to the listener when the element closes.
 * The instance is its own handler for the action element: startElement creates mAction, and
 * endElement reports and clears it. The beacon handler registered beside it appends each beacon
 * body, resolved against the base URL, to that pending action. Beacon elements therefore have to
 * sit inside an action element.
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.AdAction;
import com.talnemex.utils.SAXParser.XMLEndHandler;
import com.talnemex.utils.SAXParser.XMLHandler;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemParserAdAction extends ItemParserBase implements XMLHandler {

	public interface OnNewAdActionListener {
		void onNewAdAction(AdAction action);
	}

	private static final String A_ACTION = XmlConst.makeFullName("action");
	private static final String A_BEACON = XmlConst.makeFullName("action", "beacons", "beacon");

	private static final String DEFAULT = "default";
	private static final String DEFAULT_BROWSER = "default_browser";
	private static final String TARGET = "target";
	private static final String TRUE = "true";
	private static final String TYPE = "type";

	private static final String TYPE_LINK = "LINK";
	private static final String TYPE_EMAIL = "EMAIL";
	private static final String TYPE_CALL = "CALL";
	private static final String TYPE_SWITCH_CHANNEL = "SWITCH_CHANNEL";

	private static final int TYPE_DEFAULT = 0;

	private final OnNewAdActionListener mListener;
	protected AdAction mAction;

	public ItemParserAdAction(URL base, String baseXml, OnNewAdActionListener listener) {
		super(base, baseXml);
		mListener = listener;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		base.addXmlHandler(mBaseXml + A_ACTION, this);
		base.addXmlHandler(mBaseXml + A_BEACON, new XMLHandler() {

			@Override
			public XMLEndHandler startElement(Attributes attr) {
				return this;
			}

			@Override
			public void endElement(String body) throws SAXException {
				mAction.mBeacons.add(Util.ConvertUrl(mBaseUrl, body));
			}

		});
	}

	@Override
	public XMLEndHandler startElement(Attributes attr) {
		String target = attr.getValue(TARGET);
		int type;

		// Matching uses the uppercased type, so "link" and "Link" both select TYPE_LINK. Only LINK
		// and EMAIL targets are resolved as URLs; CALL and SWITCH_CHANNEL keep the raw target, and
		// any other type falls back to TYPE_DEFAULT (0).
		String typeStr = attr.getValue(TYPE).toUpperCase();
		if (TYPE_LINK.equals(typeStr)) {
			type = AdAction.TYPE_LINK;
			target = Util.ConvertUrl(mBaseUrl, target);
		} else if (TYPE_EMAIL.equals(typeStr)) {
			type = AdAction.TYPE_EMAIL;
			target = Util.ConvertUrl(mBaseUrl, target);
		} else if (TYPE_CALL.equals(typeStr))
			type = AdAction.TYPE_CALL;
		else if (TYPE_SWITCH_CHANNEL.equals(typeStr))
			type = AdAction.TYPE_SWITCH_CHANNEL;
		else
			type = TYPE_DEFAULT;

		// Both flags are true only for the exact lowercase string "true"; "TRUE" or a missing
		// attribute gives false.
		mAction = new AdAction(type, target, TRUE.equals(attr.getValue(DEFAULT)), TRUE
				.equals(attr.getValue(DEFAULT_BROWSER)));

		return this;
	}

	@Override
	public void endElement(String body) throws SAXException {
		mListener.onNewAdAction(mAction);
		// Ends this action's lifetime; the next action element creates a fresh one.
		mAction = null;
	}

}
