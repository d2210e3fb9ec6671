/*
 * Fragment base that lets subclasses declare broadcast receivers once and keeps them registered
 * only while the fragment is resumed. Subclasses call registerReciever or registerLocalReciever
 * from initBroadcasts, which onCreate runs; these calls only record filter and receiver pairs.
 * onResume registers the recorded pairs and adds the fragment's category to each system-wide
 * filter, and onPause unregisters them. mRegistered tracks which of these two phases the fragment
 * is in.
 */
package com.talnemex.tv.fragments.behave;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.talnemex.R;
import com.talnemex.utils.LogTv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseBehaveFragmentBroadcast extends BaseBehaveFragment {
	private static final String TAG = "FragmentBroadcast";
	/**
	 * Category added to system-wide filters. Unless setCategory set one, it defaults to the app
	 * name in onAttach, which runs before onResume.
	 */
	private String mCategory;

	public static final String KEY_CATEGORY = "category";

	/**
	 * A recorded receiver with its filter, kept until the fragment is resumed.
	 */
	private static class BroadcastAction {
		public final IntentFilter mFilter;
		public final BroadcastReceiver mReciever;

		public BroadcastAction(IntentFilter filter, BroadcastReceiver reciever) {
			mFilter = filter;
			mReciever = reciever;
		}

		@Override
		public boolean equals (Object o) {
			return mReciever == null ? false : mReciever.equals(o);
		}
	}

	private final List<BroadcastAction> mActions = new ArrayList<BroadcastAction>();
	/**
	 * Receivers for the LocalBroadcastManager, registered without the category.
	 */
	private final List<BroadcastAction> mLocalActions = new ArrayList<BroadcastAction>();
	private boolean mRegistered;

	public void setCategory(String category) {
		mCategory = category;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (TextUtils.isEmpty(mCategory))
			mCategory = activity.getString(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBroadcasts();
	}

	protected void registerReciever(IntentFilter filter, BroadcastReceiver reciever) {
		mActions.add(new BroadcastAction(filter, reciever));
	}

	protected void registerLocalReciever(IntentFilter filter, BroadcastReceiver reciever) {
		mLocalActions.add(new BroadcastAction(filter, reciever));
	}

	/**
	 * Searches only system-wide receivers. When the fragment is not resumed, this just drops the
	 * pair, since nothing is registered with the activity then.
	 */
	protected void unregisterReciever(BroadcastReceiver reciever) {
		// the action is asked to compare, as it matches by its receiver
		for (Iterator<BroadcastAction> it = mActions.iterator(); it.hasNext();) {
			if (it.next().equals(reciever)) {
				it.remove();
				if (mRegistered)
					getActivity().unregisterReceiver(reciever);
				break;
			}
		}
	}

	protected abstract void initBroadcasts();

	@Override
	public void onPause() {
		LogTv.d(getClass().getCanonicalName(), "onPause");
		// Cleared first, so unregisterReciever no longer unregisters from the activity while
		// paused.
		mRegistered = false;

		Activity activity = getActivity();

		// Any exception from unregistering is caught and ignored, so super.onPause still runs.
		try {
			for (final BroadcastAction act : mActions)
				activity.unregisterReceiver(act.mReciever);

			for (final BroadcastAction act : mLocalActions)
				mLocalBroadcast.unregisterReceiver(act.mReciever);
		} catch (Throwable t) {
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		LogTv.d(getClass().getCanonicalName(), "onResume");
		super.onResume();
		Activity activity = getActivity();

		for (final BroadcastAction act : mActions) {
			IntentFilter iFilter = act.mFilter;
			// The category is added to the stored filter itself, so only broadcasts carrying it
			// reach these receivers.
			iFilter.addCategory(mCategory);
			activity.registerReceiver(act.mReciever, iFilter);
		}
		mRegistered = true;

		for (final BroadcastAction act : mLocalActions) {
			mLocalBroadcast.registerReceiver(act.mReciever, act.mFilter);
		}
	}

	@Override
	public void onStart() {
		LogTv.d(getClass().getCanonicalName(), "onStart");

		super.onStart();
	}

	@Override
	public void onStop() {
		LogTv.d(getClass().getCanonicalName(), "onStop");

		super.onStop();
	}
}
