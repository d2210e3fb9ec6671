/*
 * Parses the account response into one Bundle and sends it as a page. Opening the account element
 * creates the result Bundle, a channel index Bundle, and lists for tabs, channels and menu
 * actions. While the element is open, handlers registered in registerParser and item parsers
 * reporting back through the listener methods fill these containers. Closing the element packs
 * everything into the result, sends it and drops the references. The actions list is handled
 * separately: it is created when an actions element opens and put into the result, with an intent
 * tag, when that element closes.
 */
package com.talnemex.tv.parsers;

import android.os.Bundle;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.Action;
import com.talnemex.tv.market.items.MarketCategory;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.MarketTab;
import com.talnemex.tv.market.items.MenuAction;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.utils.SAXParser;
import com.talnemex.utils.Util;

import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageParserAccount extends PageParserBase implements
		ItemParserTab.OnNewTabListener, ItemParserChannel.OnNewContentListener,
		ItemParserAction.OnNewActionListener, SAXParser.XMLHandler,
		ItemParserMenuAction.OnNewMenuActionListener, ItemParserCategory.OnNewCategoryListener {

	public static final String INTENT_FILTER = ".page_account";

	public static final String KEY_TITLE = "title";
	public static final String KEY_TABS = "tabs";
	public static final String KEY_CHANNELS = "items";
	public static final String KEY_BUILD = "build";
	public static final String KEY_BUILD_HREF = "buildhref";
	public static final String KEY_BUILD_MESSAGE = "buildmessage";
	public static final String KEY_ACTIONS = "actions";
	public static final String KEY_CHANNELS_HASH_MAP = "chHash";
	public static final String KEY_INTENT_FILTER = "intentFilter";
	public static final String KEY_CURRENT_CHANNEL_ID = "currentChannelId";
	public static final String KEY_MENU_ACTIONS = "menu_actions";

	public static final String INTENT_KEY_TAG = "intentTag";
	public static final String INTENT_KEY_BUNDLE = "accountBundle";
	public static final String INTENT_TAG_VALUE_ACTION = "actions";
	public static final String INTENT_TAG_VALUE_ACTION_HANDLED = "ActionHandled";

	public static final String TWITTER_HASH = "twitter_hash";
	public static final String TWITTER_HEADER = "twitter_header";

	private static final String REJECT_SEARCH = "search";

	public static final String PAGE_ID_VALUE = "account.xml";

	public static final String UT_MARKET_SEARCH = "marketSearch";
	public static final String UT_CAST = "cast";
	public static final String UT_STATS = "stats";
	public static final String UT_SEARCH_CH_IN_MARKET_URL = "search_ch_in_market_url";
	public static final String UT_ORDER_CHANNELS = "order_channels";
	public static final String UT_VOTE_CHANNEL = "vote_channel";
	public static final String UT_ADS_PATH = "ads_path";
	public static final String UT_CHANNEL_PATH = "channel_path";
	public static final String UT_PUSH_URL = "push_url";
	public static final String UT_PUSH_RESOURCE = "push_resource";
	public static final String UT_AVAILABLE_SUBSCRIPTIONS = "available_subscriptions";

	/**
	 * Full paths under response/account; the twitter keys and URL templates below are registered
	 * by their bare names instead.
	 */
	private static final String ACCOUNT = XmlConst.makeFullName("response",
			"account");
	private static final String A_VERSION = XmlConst.makeFullName("response",
			"account", "config", "version");
	private static final String A_MARKET = XmlConst.makeFullName("response",
			"account", "market");
	private static final String A_USER_CHANNELS = XmlConst.makeFullName(
			"response", "account", "user_channels");
	private static final String A_ACTIONS = XmlConst.makeFullName("response",
			"account", "actions");
	private static final String A_MENU_ACTIONS = XmlConst.makeFullName(
			"response", "account", "config", "menu_actions");

	/**
	 * Each name here gets a start-only handler that stores the href, resolved against the page
	 * URL, under that same name in the result. Market search is not listed because its link comes
	 * from a search tab.
	 */
	private static final String[] URL_TEMPLATES = {
			UT_CAST, UT_STATS,
			UT_ORDER_CHANNELS, UT_VOTE_CHANNEL,
			UT_ADS_PATH, UT_CHANNEL_PATH,
			UT_AVAILABLE_SUBSCRIPTIONS, UT_SEARCH_CH_IN_MARKET_URL,
			UT_PUSH_URL, UT_PUSH_RESOURCE};

	private final String mTitleMarket;

	private Bundle mRes;
	private Bundle mChannelsHash;
	private ArrayList<MarketTab> mTabs;
	private ArrayList<ItemUi> mChannels;
	private ArrayList<Action> mActions;
	private ArrayList<MenuAction> mMenuActions;

	/**
	 * The market title is read from resources once and put into every result this parser sends.
	 */
	public PageParserAccount(com.talnemex.baselib.parsers.OnPageRecievedListener mListener) {
		super(mListener);
		mTitleMarket = Application.getAppResources().getString(
				R.string.market_title);
	}

	@Override
	public void registerParser(final SAXPageParser base) {

		super.registerParser(base);

		final URL url = base.getUrl();

		base.addXmlHandler(ACCOUNT, this);

		base.addXmlHandler(TWITTER_HASH, new SAXParser.XMLHandler() {

			@Override
			public void endElement(String v) throws SAXException {
				mRes.putString(TWITTER_HASH, v);
			}

			@Override
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				return this;
			}
		});

		base.addXmlHandler(TWITTER_HEADER, new SAXParser.XMLHandler() {

			@Override
			public void endElement(String v) throws SAXException {
				mRes.putString(TWITTER_HEADER, v);
			}

			@Override
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				return this;
			}
		});

		// Captured so the anonymous handlers below can pass this parser as the listener to the
		// item parsers they create.
		final PageParserAccount account = this;

		base.addXmlHandler(A_VERSION, new SAXParser.XMLHandler() {

			@Override
			public void endElement(String v) throws SAXException {
				mRes.putString(KEY_BUILD_MESSAGE, v);
			}

			@Override
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				// The build attribute is parsed as an int with default 0 and the href becomes the
				// build link. The element text arrives later, at endElement, as the build message.
				mRes.putInt(KEY_BUILD,
						 Util.ParseInt(attr.getValue(KEY_BUILD), 0));
				mRes.putString(KEY_BUILD_HREF, Util.ConvertUrl(url,
						attr.getValue("href")));
				return this;
			}
		});

		base.addXmlHandler(A_ACTIONS, new SAXParser.XMLHandler() {

			@Override
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				// Actions are collected in a fresh list created only when the actions element
				// opens, and their parser is registered at that moment. The list goes into the
				// result, tagged "actions", when the element closes.
				mActions = new ArrayList<Action>();
				new ItemParserAction(url, A_ACTIONS, account)
						.registerParser(base);
				return this;
			}

			@Override
			public void endElement(String v) throws SAXException {
				mRes.putParcelableArrayList(KEY_ACTIONS, mActions);
				mRes.putString(INTENT_KEY_TAG, INTENT_TAG_VALUE_ACTION);
			}
		});

		base.addXmlHandler(A_MENU_ACTIONS, new SAXParser.XMLStartHandler() {

			@Override
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				// The menu action parser is likewise registered only when menu_actions opens; its
				// items go into mMenuActions, which the account start created.
				new ItemParserMenuAction(url, A_MENU_ACTIONS, account)
						.registerParser(base);
				return null;
			}

		});

		// The loop variable is final, so each handler keeps its own template name as its result
		// key.
		for (final String urlTempl : URL_TEMPLATES) {
			base.addXmlHandler(urlTempl, new SAXParser.XMLStartHandler() {

				@Override
				public SAXParser.XMLEndHandler startElement(Attributes attr) {
					mRes.putString(urlTempl,
							Util.ConvertUrl(url, attr.getValue("href")));
					return null;
				}
			});
		}

		new ItemParserTab(url, A_MARKET, this).registerParser(base);

		new ItemParserChannel(url, A_USER_CHANNELS, this).registerParser(base);

		// Channels and categories share the user_channels path and the same mChannels list, so the
		// stored indexes count both kinds together.
		new ItemParserCategory(url, A_USER_CHANNELS, this).registerParser(base);
	}

	@Override
	public void OnNewContent(MarketChannel content) {
		if (content != null) {
			// The index is the position the item is about to take. For example, a channel added
			// after one category gets index 1. It is stored under the channel id and, unless the
			// channel is VOD, under its streams href too, so the channel can be found by either
			// key. A later item with the same key replaces the earlier index.
			final int index = mChannels.size();
			mChannelsHash.putInt(content.mId, index);
			if(!content.isVOD()) {
				mChannelsHash.putInt(content.mStreamsHref, index);
			}
			mChannels.add(content);
		}
	}

    @Override
    public void onNewCategory(MarketCategory content) {
        if (content != null) {
            final int index = mChannels.size();
            mChannelsHash.putInt(content.mId, index);
            mChannels.add(content);
        }
    }

	@Override
	public void onNewTab(MarketTab tab, boolean isSelected) {
		// A tab of type search is not kept as a tab; only its href is stored, under marketSearch.
		if(REJECT_SEARCH.equals(tab.mType)){
			mRes.putString(UT_MARKET_SEARCH, tab.mHref);
		} else {
			mTabs.add(tab);
		}
	}

	@Override
	public void onNewMenuActionListener(MenuAction menuAction) {
		mMenuActions.add(menuAction);
	}

	@Override
	public void onNewAction(Action action) {
		mActions.add(action);
	}

	@Override
	public String getIntentFilter() {
		return INTENT_FILTER;
	}

	@Override
	public SAXParser.XMLEndHandler startElement(Attributes attr) {
		// Everything except mActions is reset for each account element; mActions is created by the
		// actions handler.
		mRes = new Bundle();
		mChannelsHash = new Bundle();
		mTabs = new ArrayList<MarketTab>();
		mChannels = new ArrayList<ItemUi>();
		mMenuActions = new ArrayList<MenuAction>(8);
		return this;
	}

	@Override
	public void endElement(String v) throws SAXException {

		mRes.putParcelableArrayList(KEY_TABS, mTabs);
		mRes.putParcelableArrayList(KEY_CHANNELS, mChannels);
		mRes.putString(KEY_TITLE, mTitleMarket);
		mRes.putBundle(KEY_CHANNELS_HASH_MAP, mChannelsHash);
		mRes.putParcelableArrayList(KEY_MENU_ACTIONS, mMenuActions);
		// The pageId marks this result as the account page.
		mRes.putString("pageId", PAGE_ID_VALUE);
		sendPage(mRes);

		// Dropping the references makes the next account element start from fresh containers
		// instead of reusing a Bundle already sent.
		mTabs = null;
		mChannels = null;
		mRes = null;
		mChannelsHash = null;
		mMenuActions = null;
	}
}
