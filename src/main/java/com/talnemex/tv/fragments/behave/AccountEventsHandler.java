/*
 * Takes the account bundle from ApplicationInit at start. When none is there yet, it broadcasts a
 * request and waits for the account page broadcast. Each account replaces the channel list and
 * keeps the selected index if it still fits, else resets it to 0. It then tells the activity about
 * the account and the selected channel. Playback and market launch both end in sendUrl, with an
 * address from the current channel or from the account's first tab.
 */
package com.talnemex.tv.fragments.behave;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.talnemex.app.ApplicationInit;
import com.talnemex.tv.market.items.ItemsUtils;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.MarketTab;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.utils.LogTv;

import java.util.ArrayList;

/**
 * Keeps the account page and the selected channel of the main screen; plays the channel and opens
 * the market through the account's addresses.
 */
public class AccountEventsHandler extends BaseBehaveFragmentBroadcast {
	private static final String TAG = "AccountEventsHandler";

	private static final String INTENT_ACTION_ACCOUNT = ".page_account";
	private static final String INTENT_ACTION_REQUEST_ACCOUNT = ".request_account";
	private static final String INTENT_KEY_BUNDLE = "bundle";
	private static final String KEY_CHANNELS = "items";
	private static final String KEY_TABS = "tabs";

	public interface OnAccountEventsListener {
		void onAccountUpdate(Bundle account, int currentChannelIndex);

		void onChannelSelect(MarketChannel channel, int index);
	}

	private OnAccountEventsListener mListener;
	private Bundle mAccount;
	private ArrayList<MarketChannel> mChannels = new ArrayList<MarketChannel>();
	/**
	 * Starts at 0 and carries over between accounts unless it falls out of range.
	 */
	private int mCurrentIndex;

	@Override
	protected void initBroadcasts() {
		registerReciever(new IntentFilter(INTENT_ACTION_ACCOUNT), new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a broadcast carrying the bundle extra updates the account; others are
				// ignored.
				final Bundle account = intent.getBundleExtra(INTENT_KEY_BUNDLE);
				if (account != null) {
					setAccount(account);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = castActivity(OnAccountEventsListener.class);
	}

	@Override
	public void onStart() {
		super.onStart();
		final Bundle account = ApplicationInit.getAccount();
		if (account != null) {
			setAccount(account);
		} else {
			// Nothing is set here; the account arrives later through the account receiver.
			mLocalBroadcast.sendBroadcast(new Intent(INTENT_ACTION_REQUEST_ACCOUNT));
		}
	}

	private void setAccount(Bundle account) {
		mAccount = account;
		final ArrayList<MarketChannel> channels = account.getParcelableArrayList(KEY_CHANNELS);
		mChannels = channels != null ? channels : new ArrayList<MarketChannel>();
		// Example: index 5 with a new list of 3 channels resets to 0, while index 2 is kept. With
		// an empty list the index becomes 0 and selectChannel passes a null channel.
		if (mCurrentIndex >= mChannels.size()) {
			mCurrentIndex = 0;
		}
		// onAccountUpdate comes before onChannelSelect, and both get the same index.
		if (mListener != null) {
			mListener.onAccountUpdate(account, mCurrentIndex);
		}
		selectChannel(mCurrentIndex);
	}

	public void setCurrentChannel(ItemUi channel) {
		final int index = ItemsUtils.searchItemById(mChannels, ItemsUtils.getId(channel), -1);
		// A negative index, meaning the channel is not in the list, leaves the selection
		// unchanged.
		if (index >= 0) {
			selectChannel(index);
		}
	}

	private void selectChannel(int index) {
		mCurrentIndex = index;
		if (mListener != null) {
			// An index past the end reports a null channel rather than throwing.
			mListener.onChannelSelect(index < mChannels.size() ? mChannels.get(index) : null, index);
		}
	}

	/**
	 * Asks for the stream at href, or for the current channel's when href is null.
	 */
	public void playCurrentChannel(String href) {
		// An explicit href wins. With no href and no channel at the current index, href stays null
		// and nothing is sent.
		if (href == null && mCurrentIndex < mChannels.size()) {
			href = mChannels.get(mCurrentIndex).mHref;
		}
		LogTv.d(TAG, "play " + href);
		// Null or empty addresses are logged but never sent.
		if (!TextUtils.isEmpty(href)) {
			sendUrl(href);
		}
	}

	/**
	 * Asks for the account's first market tab; its page opens the market screen.
	 */
	public void launchMarket() {
		// Only the first tab is used. With no account, no tabs key or an empty list, nothing is
		// sent.
		final ArrayList<MarketTab> tabs = mAccount != null ? mAccount.<MarketTab>getParcelableArrayList(KEY_TABS) : null;
		if (tabs != null && !tabs.isEmpty()) {
			sendUrl(tabs.get(0).mHref);
		}
	}
}
