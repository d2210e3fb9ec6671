/*
 * Registers one receiver for the VAST page broadcast and stores its bundle extra in mAdPage,
 * replacing the previous one. A broadcast without the extra sets it to null.
 */
package com.talnemex.tv.fragments.behave;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;


/**
 * Keeps the last advertisement page (VAST) that arrives; the activity plays streams through
 * OnNewStreamListener.
 */
public class AdvertisementsCacheHandler extends BaseBehaveFragmentBroadcast {

	public interface OnNewStreamListener {
		void playback(String halfUrl);
	}

	private Bundle mAdPage;

	@Override
	protected void initBroadcasts() {
		registerReciever(new IntentFilter(".page_ad_vast"), new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mAdPage = intent.getBundleExtra("bundle");
			}
		});
	}
}
