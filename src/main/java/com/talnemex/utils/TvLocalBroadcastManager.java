/*
 * Declares the in-process broadcast API, where receivers register for actions with an optional
 * priority. In the ordered implementation, priorities at or above PRIORITY_SYNC_BORDER run on the
 * sender's thread and lower ones on a worker thread.
 */
package com.talnemex.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

public interface TvLocalBroadcastManager {

	static final int MAX_PRIORITY = 20;
	static final int MIN_PRIORITY = -20;
	static final int PRIORITY_SYNC_BORDER = 0;

	/**
	 * The process-wide ordered manager, which the application creates at start; null before that.
	 */
	static TvLocalBroadcastManager getInstanceSilent() {
		return TvOrderedLocalBroadcastManager.getInstanceSilent();
	}

	/**
	 * Same result as getInstanceSilent, so it also returns null until the instance exists.
	 */
	static TvLocalBroadcastManager getInstance() {
		return TvOrderedLocalBroadcastManager.getInstanceSilent();
	}

	public abstract void sendBroadcast(final Intent intent);

	public abstract void registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter, final int priority);

	public abstract void registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter);

	public abstract void unregisterReceiver(final BroadcastReceiver reciever);

	public abstract void unregisterReceiver(final List<BroadcastReceiver> reciever);
}
