/*
 * Tracks the device's connection state from Wi-Fi and connectivity broadcasts and reduces it to
 * three states: disconnected, connected over Wi-Fi or WiMAX, or connected some other way. Both
 * broadcast paths end in notifyAllCallbacks, which keeps the last state in mStatus and tells
 * registered callbacks only when that state changes. When a broadcast reports a network as not
 * connected, getConnectStatus asks ConnectivityManager for the active network. Registration,
 * removal and delivery all lock the same list, so callbacks can be added or removed from other
 * threads.
 */
package com.talnemex.baselib.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {
	/**
	 * Starts as DISCONNECTED, so a first DISCONNECTED report after construction is not delivered
	 * to callbacks.
	 */
	private int mStatus = OfflineCallback.DISCONNECTED;

	public interface OfflineCallback {
		int DISCONNECTED = 0;
		int CONNECTED_WIFI = 1;
		int CONNECTED = 2;

		void onConnectionStatusChanged(int status);
	};

	private final List<OfflineCallback> mCallbacks = Collections.synchronizedList(new ArrayList<OfflineCallback>());

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();

		if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			final NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// A Wi-Fi drop does not mean the device is offline, because mobile data may still be
			// up, so that case falls back to querying the active network.
			if (networkInfo.isConnected()) {
				notifyAllCallbacks(OfflineCallback.CONNECTED_WIFI);
			}else{
				notifyAllCallbacks(getConnectStatus(context));
			}
		}else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// The no-connectivity flag defaults to false when the extra is missing, so such
			// broadcasts go on to inspect the attached network info.
			final boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			if (noConnection) {
				notifyAllCallbacks(OfflineCallback.DISCONNECTED);
			} else {
				final NetworkInfo mNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				// The network named in the broadcast may have gone down while another network is
				// active, so this case asks for the current active network.
				if(!mNetworkInfo.isConnected()){
					notifyAllCallbacks(getConnectStatus(context));
				}else if(mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || mNetworkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
					notifyAllCallbacks(OfflineCallback.CONNECTED_WIFI);
				} else {
					notifyAllCallbacks(OfflineCallback.CONNECTED);
				}
			}
		}
	}

	/**
	 * Returns DISCONNECTED for a null context or when there is no active network. A network that
	 * is still connecting counts as connected, and WiMAX is grouped with Wi-Fi.
	 */
	public static int getConnectStatus(final Context context) {
		int res = OfflineCallback.DISCONNECTED;

		if (context != null){
			final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
			final boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
			if (isConnected) {
				final int netType = activeNetwork.getType();
				if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_WIMAX) {
					res = OfflineCallback.CONNECTED_WIFI;
				} else {
					res = OfflineCallback.CONNECTED;
				}
			}
		}
		return res;
	}

	public static boolean isOffline(final int status){
		return status == OfflineCallback.DISCONNECTED;
	}

	public void removeAllCallbacks() {
		synchronized (mCallbacks) {
			mCallbacks.clear();
		}
	}

	public void addCallback(final OfflineCallback callback) {
		synchronized (mCallbacks) {
			mCallbacks.add(callback);
		}
	}

	/**
	 * Repeated reports of the same status are dropped. For example, CONNECTED_WIFI followed by
	 * CONNECTED_WIFI notifies once, and the next CONNECTED notifies again. Callbacks run on the
	 * calling thread while the list lock is held.
	 */
	public void notifyAllCallbacks(final int newStatus){
		if(mStatus != newStatus){
			mStatus = newStatus;
			synchronized (mCallbacks){
				// Iterating a synchronized list still needs the explicit lock above, or a
				// concurrent add or remove could break the iteration.
				for (final OfflineCallback callback : mCallbacks) {
					callback.onConnectionStatusChanged(mStatus);
				}
			}
		}
	}

	public void removeCallback(final OfflineCallback callback) {
		synchronized (mCallbacks) {
			mCallbacks.remove(callback);
		}
	}

}
