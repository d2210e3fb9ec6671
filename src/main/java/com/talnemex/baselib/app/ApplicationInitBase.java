/*
 * Runs a subclass's init with the typed application instance, either when executed as a Runnable
 * or on receiving any broadcast. Nothing passed to onReceive is used, so every delivered broadcast
 * triggers a full init call. The string constants are action names for local broadcasts. The
 * helpers build prioritized filters and register receivers with the app's local broadcast manager.
 */
package com.talnemex.baselib.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talnemex.utils.TvLocalBroadcastManager;

public abstract class ApplicationInitBase<T extends ApplicationBase>
		extends BroadcastReceiver
		implements Runnable {

	public static final String INTENT_FILTER_CONSOLE_COMMANDS_HANDLER =
			".console_commands";
	public static final String INTENT_FILTER_SEND_URL =
			".page_send_url";

	public static final String INTENT_FILTER_CUSTOM_SHARE =
			".custom_share";
	public static final String INTENT_FILTER_WEB_TARGET_HANDLER =
			".handle_web_target";
	public static final String INTENT_FILTER_ACTION =
			".handle_action";
	public static final String INTENT_FILTER_USER_AUTH_RESULT =
			".handle_user_auth_result";
	public static final String INTENT_FILTER_CONNECTION_CHANGED =
			".handle_connection_changed";
	public static final String INTENT_FILTER_SEND_LOG =
			".handle_send_log";


	@Override
	public void run() {
		T app = ApplicationBase.getTypedInstance();
		init(app);

	}

	/**
	 * Can run once per run() call and once per received broadcast, so implementations must
	 * tolerate repeated calls.
	 */
	protected abstract void init(T app);

	@Override
	public void onReceive(Context context, Intent intent) {

		T app = ApplicationBase.getTypedInstance();
		init(app);
	}

	protected IntentFilter buildIntentFilter(int priority, String... actions) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(priority);
		// With no actions the filter is left empty, and an IntentFilter with no actions matches no
		// intent.
		for (String action : actions) {
			intentFilter.addAction(action);
		}
		return intentFilter;
	}

	protected void registerReciever(TvLocalBroadcastManager localBroadcastManager, BroadcastReceiver reciever, int priority, String action) {
		IntentFilter filter = buildIntentFilter(priority, action);
		filter.setPriority(priority);
		localBroadcastManager.registerReceiver(reciever, filter);
	}

}
