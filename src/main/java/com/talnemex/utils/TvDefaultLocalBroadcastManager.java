package com.talnemex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

/**
 * TvLocalBroadcastManager on the support library's LocalBroadcastManager: the priority is set on
 * the filter, delivery is the support library's.
 */
public final class TvDefaultLocalBroadcastManager implements TvLocalBroadcastManager {

    private static TvDefaultLocalBroadcastManager sInstance;

    private final LocalBroadcastManager mLocal;

    private TvDefaultLocalBroadcastManager(Context context) {
        mLocal = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static synchronized TvLocalBroadcastManager getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new TvDefaultLocalBroadcastManager(context);
        }
        return sInstance;
    }

    @Override
    public void sendBroadcast(Intent intent) {
        mLocal.sendBroadcast(intent);
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int priority) {
        filter.setPriority(priority);
        mLocal.registerReceiver(receiver, filter);
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mLocal.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver reciever) {
        mLocal.unregisterReceiver(reciever);
    }

    @Override
    public void unregisterReceiver(List<BroadcastReceiver> reciever) {
        for (BroadcastReceiver r : reciever) {
            mLocal.unregisterReceiver(r);
        }
    }
}
