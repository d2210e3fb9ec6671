package com.talnemex.app.recievers;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the app's page receivers: builds the ".page_message" page that shows a message to the user, as the
 * message page parser sends it.
 */
public abstract class BaseBroadcastReciever extends BroadcastReceiver {
	private static final String PAGE_MESSAGE = ".page_message";

	protected Intent createSendMessageIntent(String message) {
		final Bundle page = new Bundle();
		page.putString("message", message);
		page.putString("intentFilter", PAGE_MESSAGE);
		final Intent intent = new Intent(PAGE_MESSAGE);
		intent.putExtra("bundle", page);
		return intent;
	}
}
