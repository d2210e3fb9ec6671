/*
 * Fills one AccountChannelsManagerFragment from the account bundle that ApplicationInit holds. On
 * save it puts the order's strings, joined with commas, into the account's order template,
 * broadcasts that as a ".page_send_url" request with the result under "url", and closes the
 * screen.
 */
package com.talnemex.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.tv.market.ui.fragments.AccountChannelsManagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user order and remove the account's channels; the order is sent to the account's
 * order_channels address.
 */
public class TvChannelsActivity extends BaseActivity implements AccountChannelsManagerFragment.OnSetChannelsOrderListener {

	private static final String FR_TAG_MANAGER = "chManager";
	private static final String KEY_CHANNELS = "items";
	private static final String KEY_ORDER_TEMPLATE = "order_channels";
	/**
	 * Placeholder in the template that the joined order replaces: a template ending
	 * "ids=$CHANNELS" with order a, b becomes "ids=a,b".
	 */
	private static final String ORDER_CHANNELS_CHANNELS = "$CHANNELS";

	@Override
	protected void onStart() {
		super.onStart();
		final Bundle account = ApplicationInit.getAccount();
		// Runs on every start, so coming back to the screen refills the list from the current
		// account; a missing "items" list gives an empty list, not null.
		final AccountChannelsManagerFragment fr = (AccountChannelsManagerFragment) mFrManager.findFragmentByTag(FR_TAG_MANAGER);
		if (account != null && fr != null) {
			final ArrayList<ItemUi> channels = account.getParcelableArrayList(KEY_CHANNELS);
			fr.setData(channels != null ? channels : new ArrayList<ItemUi>());
		}
	}

	@Override
	protected void addUiFragments(FragmentManager manager) {
		if (manager.findFragmentByTag(FR_TAG_MANAGER) == null) {
			// commitNow makes the fragment findable by tag at once; the tag check keeps a
			// recreated activity from adding a second manager.
			manager.beginTransaction().add(android.R.id.content, AccountChannelsManagerFragment.newInstance(), FR_TAG_MANAGER).commitNow();
		}
	}

	@Override
	protected void addNoUiFragments(FragmentManager manager) {
	}

	@Override
	public void onChannelsOrderSave(List<String> order) {
		final Bundle account = ApplicationInit.getAccount();
		final String template = account != null ? account.getString(KEY_ORDER_TEMPLATE) : null;
		// With no account or an empty template no request is sent, but the screen still closes.
		if (!TextUtils.isEmpty(template)) {
			final android.content.Intent intent = new android.content.Intent(".page_send_url");
			intent.putExtra("url", template.replace(ORDER_CHANNELS_CHANNELS, TextUtils.join(",", order)));
			android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		finish();
	}

	@Override
	public void onChannelsDelete(int numberOfDeleted) {
	}

	@Override
	public void onChannelOrderChange() {
	}
}
