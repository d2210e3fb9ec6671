/*
 * Turns each action element under the configured base path into an Action and passes it to the
 * listener. Only a start handler is registered, so everything comes from attributes. The
 * lowercased type selects one of three constants, and content_path then chooses between an item
 * action that carries the resolved href and a plain action built from value, or from category_id
 * and video_id.
 */
package com.talnemex.tv.parsers;

import android.text.TextUtils;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.Action;
import com.talnemex.utils.SAXParser.XMLEndHandler;
import com.talnemex.utils.SAXParser.XMLStartHandler;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;

public class ItemParserAction extends ItemParserBase {
	public static final int ACTION_TYPE_PLAY_CHANNEL = 0;
	public static final int ACTION_TYPE_CHANGE_CHANNEL = 1;
	public static final int ACTION_TYPE_PLAY_VIDEO = 2;

	private static final String ACTION = XmlConst.makeFullName("action");

	private static final String TYPE = "type";
	private static final String CONTENT_PATH = "content_path";

	private static final String PLAY_CHANNEL = "play_channel";
	private static final String CHANGE_CHANNEL = "change_channel";
	private static final String FOCUS_CHANGE = "change_focus";
	private static final String PLAY_VIDEO = "play_video";

	private static final String VALUE = "value";
	private static final String VIDEO_ID = "video_id";
	private static final String CATEGORY_ID = "category_id";

	public interface OnNewActionListener {
		void onNewAction(Action act);
	}

	private final OnNewActionListener mListener;

	public ItemParserAction(URL base, String baseXml, OnNewActionListener listener) {
		super(base, baseXml);
		mListener = listener;
	}

	@Override
	public void registerParser(SAXPageParser base) {
		base.addXmlHandler(mBaseXml + ACTION, new XMLStartHandler() {

			@Override
			public XMLEndHandler startElement(Attributes attr) {
				String typeStr = attr.getValue(TYPE).toLowerCase();
				// Stays -1 for unrecognised type strings; no switch case matches -1, so act stays
				// null and the listener is not called. Both change_channel and change_focus select
				// the channel-change type.
				int type = -1;
				if (PLAY_CHANNEL.equals(typeStr))
					type = ACTION_TYPE_PLAY_CHANNEL;
				else if (PLAY_VIDEO.equals(typeStr))
					type = ACTION_TYPE_PLAY_VIDEO;
				else if (CHANGE_CHANNEL.equals(typeStr) || FOCUS_CHANGE.equals(typeStr))
					type = ACTION_TYPE_CHANGE_CHANNEL;

				String contentPath = attr.getValue(CONTENT_PATH);
				// Resolved against the base URL for every action, although only the content_path
				// branches use it.
				String href = Util.ConvertUrl(mBaseUrl, attr.getValue("href"));

				Action act = null;
				switch (type) {
				case ACTION_TYPE_PLAY_CHANNEL:
					if (TextUtils.isEmpty(contentPath))
						act = new Action(type, attr.getValue(VALUE), null, 0);
					else
						act = new Action(Action.ACTION_TYPE_PLAY_ITEM, contentPath, href, 0);
					break;
				case ACTION_TYPE_CHANGE_CHANNEL:
					if (TextUtils.isEmpty(contentPath))
						act = new Action(type, attr.getValue(VALUE), null, 0);
					else
						act = new Action(Action.ACTION_TYPE_CHANGE_ITEM, contentPath, href, 0);
					break;
				// Example: type="PLAY_VIDEO" with no content_path, category_id="5" and
				// video_id="9" yields Action(ACTION_TYPE_PLAY_VIDEO, "5", "9", 0). With a
				// content_path it becomes a play-item action, exactly as play_channel does.
				case ACTION_TYPE_PLAY_VIDEO:
					if (TextUtils.isEmpty(contentPath))
						act = new Action(type, attr.getValue(CATEGORY_ID), attr
								.getValue(VIDEO_ID), 0);
					else
						act = new Action(Action.ACTION_TYPE_PLAY_ITEM, contentPath, href, 0);
					break;
				}
				if (act != null) {
					mListener.onNewAction(act);
				}
				// Returning null supplies no end handler, since the element body is not needed.
				return null;
			}
		});
	}

}
