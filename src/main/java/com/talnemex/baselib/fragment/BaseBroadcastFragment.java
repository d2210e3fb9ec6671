/*
 * A fragment base class that keeps a list of local broadcast receivers with their filters and ties
 * their registration to the resumed state. Every listed receiver is registered in onResume and
 * unregistered in onPause. Subclasses add receivers with registerLocalReciever, which also
 * registers at once if the fragment is already resumed, and drop them with
 * unregisterLocalReciever. The local broadcast manager is obtained in onAttach, so these calls
 * need the fragment to be attached first.
 */
package com.talnemex.baselib.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBroadcastFragment extends BaseFragment {

	/**
	 * Entries stay in this list across a pause, so the receivers are registered again on the next
	 * resume.
	 */
	private final List<BroadcastAction> mActions = new ArrayList<BroadcastAction>();
	protected LocalBroadcastManager mLocalBroadcast;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mLocalBroadcast = LocalBroadcastManager.getInstance(activity);
	}

	@Override
	public void onPause() {
		for (BroadcastAction act : mActions) {
			mLocalBroadcast.unregisterReceiver(act.mReciever);
		}
		super.onPause();
	}

	@Override
    public void onResume() {
        super.onResume();
		for (BroadcastAction act : mActions) {
			mLocalBroadcast.registerReceiver(act.mReciever, act.mFilter);
		}
	}

	/**
	 * Null extras send nothing; otherwise the extras go out in a ".page_send_url" local broadcast.
	 */
	protected void send(Bundle intentExtras) {
		if (intentExtras != null) {
			Intent intent = new Intent(".page_send_url");
			intent.putExtras(intentExtras);
			mLocalBroadcast.sendBroadcast(intent);
		}
	}

	protected void unregisterLocalReciever(BroadcastReceiver reciever) {
		if (reciever != null) {
			// A null filter is enough here because BroadcastAction equality compares only the
			// receiver, so remove finds the entry whatever filter it was registered with.
			BroadcastAction act = new BroadcastAction(null, reciever);
			mActions.remove(act);
			mLocalBroadcast.unregisterReceiver(reciever);
		}
	}

	protected void registerLocalReciever(IntentFilter filter, BroadcastReceiver reciever) {
		BroadcastAction act = new BroadcastAction(filter, reciever);
		mActions.add(act);
		if (isResumed()) {
			mLocalBroadcast.registerReceiver(act.mReciever, act.mFilter);
		}
	}

	private static class BroadcastAction {
		public final IntentFilter mFilter;
		public final BroadcastReceiver mReciever;

		public BroadcastAction(IntentFilter iFilter, BroadcastReceiver mReciever) {
			this.mFilter = iFilter;
			this.mReciever = mReciever;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((mReciever == null) ? 0 : mReciever.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof BroadcastAction))
				return false;
			BroadcastAction other = (BroadcastAction) obj;
			if (mReciever == null) {
				if (other.mReciever != null)
					return false;
			} else if (!mReciever.equals(other.mReciever))
				return false;
			return true;
		}
	}
}
