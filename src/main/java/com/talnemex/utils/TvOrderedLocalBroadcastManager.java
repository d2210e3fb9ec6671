/*
 * Dispatches intents inside the process by action to receivers grouped by priority. mActions maps
 * each action to a HashPriority of receivers, and mRecievers maps each receiver to the filter it
 * registered with, so unregistering can find every action and priority to remove. sendBroadcast
 * first calls receivers at or above PRIORITY_SYNC_BORDER on the caller's thread, then hands the
 * lower ones to a three-thread pool as one PendingTask. Any receiver can stop further delivery by
 * calling setBroadcastAborted. Registration, unregistration and sending all run under the instance
 * monitor.
 */
package com.talnemex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TvOrderedLocalBroadcastManager implements TvLocalBroadcastManager {

	private final static Object mLock = new Object();
	private static TvLocalBroadcastManager mInstance = null;

	private final ExecutorService mExecutor;

	private final HashMap<String, HashPriority<BroadcastReceiver>> mActions = new HashMap<String, HashPriority<BroadcastReceiver>>(INIT_CAPACITY);
	private final HashMap<BroadcastReceiver, RecieverRecord> mRecievers = new HashMap<BroadcastReceiver, RecieverRecord>(INIT_CAPACITY);

	private final Context mContext;
	
	/**
	 * Creates the singleton on the first call, using the application context; later calls ignore
	 * their context argument.
	 */
	public static TvLocalBroadcastManager getInstance(final Context context) {
		synchronized(mLock) {
			if (mInstance == null) {
				mInstance = new TvOrderedLocalBroadcastManager(context.getApplicationContext());
			}
			return mInstance;
		}
	}
	
	/**
	 * The instance if getInstance(context) has created it, else null.
	 */
	public static TvLocalBroadcastManager getInstanceSilent() {
		synchronized(mLock) {
			return mInstance;
		}
	}

	private static final int INIT_CAPACITY = 64;

	private TvOrderedLocalBroadcastManager(final Context context) {
		mContext = context.getApplicationContext();
		mExecutor = Executors.newFixedThreadPool(3);
	}

	@Override
	public synchronized void sendBroadcast(final Intent intent){
		if (intent != null) {
			final String action = intent.getAction();
			final HashPriority<BroadcastReceiver> records = mActions.get(action);
			if (records != null && records.getSize() > 0) {
				// A filter without setPriority has priority 0, equal to the border, so such
				// receivers are called here synchronously. Both lists are walked from the last
				// index to the first.
				final List<BroadcastReceiver> sync = records.getHigherAndEqual(PRIORITY_SYNC_BORDER);
				for(int i = sync.size() - 1; i >= 0; --i) {
					final BroadcastReceiver rec = sync.get(i);
					// This runs while holding this manager's monitor, so a receiver that blocks
					// delays every register, unregister and send from other threads. An exception
					// thrown here reaches the sender and skips the remaining receivers.
					rec.onReceive(mContext, intent);
					if (isBroadcastAborted(intent)) {
						// An abort by a synchronous receiver also skips the asynchronous
						// receivers.
						return;
					}
				}
				final List<BroadcastReceiver> async = records.getLower(PRIORITY_SYNC_BORDER);
				if (!async.isEmpty()) {
					// The copy is taken after the synchronous receivers have run, so changes they
					// made to the intent carry over to the asynchronous ones.
					final PendingTask task = new PendingTask(new Intent(intent), mContext, async); 
					postTask(task);
				}
			}
		}
	}

	@Override
	public synchronized void registerReceiver(final BroadcastReceiver reciever, final IntentFilter filter, final int priority){
		// The priority is stored on a copy of the filter, so it applies to all of the filter's
		// actions and is read again on unregister.
		final IntentFilter own = new IntentFilter(filter);
		own.setPriority(priority);
		registerReceiver(reciever, own);
	}

	@Override
	public synchronized void registerReceiver(final BroadcastReceiver reciever, final IntentFilter filter){
		// Registering again replaces the old registration, so a receiver is held under one filter
		// at a time.
		if (mRecievers.containsKey(reciever)) {
			unregisterReceiver(reciever);
		}
		// The record keeps the caller's filter object, and unregister reads its actions and
		// priority back from it, so that filter must not change while it is registered.
		RecieverRecord rec = new RecieverRecord(filter, reciever);
		mRecievers.put(reciever, rec);
		final int l = filter.countActions();
		for(int i = 0; i < l; ++i) {
			final String action = filter.getAction(i);
			HashPriority<BroadcastReceiver> recs = mActions.get(action);
			if (recs == null) {
				recs = new HashPriority<BroadcastReceiver>(MIN_PRIORITY, MAX_PRIORITY);
				mActions.put(action, recs);
			}
			recs.put(filter.getPriority(), reciever);
		}
	}

	@Override
	public synchronized void unregisterReceiver(final BroadcastReceiver reciever){
		final RecieverRecord rec = mRecievers.remove(reciever);
		if (rec != null) {
			final IntentFilter filter = rec.filter;
			int i = filter.countActions() - 1;
			final int pr = filter.getPriority();
			for(; i >= 0; --i) {
				final HashPriority<BroadcastReceiver> hash = mActions.get(filter.getAction(i));
				if (hash != null) {
					// Action entries stay in mActions even when emptied; sendBroadcast's size
					// check skips them.
					hash.remove(pr, reciever);
				}
			}
		}
	}

	@Override
	public void unregisterReceiver(final List<BroadcastReceiver> recs){
		for(final BroadcastReceiver rec : recs) {
			unregisterReceiver(rec);
		}
	}

	/**
	 * Empties the intent's action. The synchronous loop and PendingTask check for this after each
	 * receiver and stop. For asynchronous receivers, only the rest of that task's list is skipped,
	 * since each receiver works on its own copy.
	 */
	public static void setBroadcastAborted(final BroadcastReceiver re, final Intent intent) {
		intent.setAction("");
	}

	private static boolean isBroadcastAborted(final Intent intent) {
		return TextUtils.isEmpty(intent.getAction());
	}

	private static final class RecieverRecord {
		final IntentFilter filter;
		BroadcastReceiver reciever;

		public RecieverRecord (final IntentFilter filter, final BroadcastReceiver reciever) {
			this.filter = filter;
			this.reciever = reciever;
		}
	}

	private static final class PendingTask implements Runnable {
		private final Intent intent;
		private final Context ctx;
		private final List<BroadcastReceiver> recievers;

		public PendingTask(final Intent intent, final Context ctx, final List<BroadcastReceiver> recievers) {
			this.intent = intent;
			this.ctx = ctx;
			this.recievers = recievers;
		}

		@Override
		public void run() {
			Parcel pp = null;
			try{
				pp = Parcel.obtain();
				pp.setDataPosition(0);
				// The intent is flattened once, then read back after rewinding to position 0 for
				// each receiver.
				intent.writeToParcel(pp, 0);
				for(int i = recievers.size() - 1; i >= 0; --i) {
					final BroadcastReceiver rec = recievers.get(i);
					pp.setDataPosition(0);
					// each receiver gets its own copy of the intent
					Intent locIntent = Intent.CREATOR.createFromParcel(pp);
					// Extras are unparcelled with ParcelUtil's class loader, so app-defined
					// Parcelable extras can be read.
					locIntent.setExtrasClassLoader(ParcelUtil.mBundleClassLoader);
					try {
						rec.onReceive(ctx, locIntent);
						if (isBroadcastAborted(locIntent)) {
							break;
						}
					}catch(Exception e) {
						LogTv.e(this, e);
					}
				}
			}finally {
				// Returns the parcel to the pool even if writing or reading failed.
				if (pp != null) {
					pp.recycle();
				}
			}
		}

	}

	private void postTask(final PendingTask task) {
		// With three threads, tasks from separate broadcasts can run at the same time and finish
		// in any order.
		mExecutor.submit(task);
	}
}
