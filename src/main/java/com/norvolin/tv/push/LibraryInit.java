/*
 * Wires up push handling when its broadcast arrives. A PushReceiver is registered locally for
 * account-page and registration actions. SpbGCMBroadcastReceiver is registered at runtime for GCM
 * receive and registration intents. An ActivityEventsTracker gets lifecycle callbacks for every
 * activity of the application.
 */
package com.norvolin.tv.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.talnemex.app.Application;
import com.talnemex.app.TvApplication;

public class LibraryInit extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final TvApplication tvApp = (TvApplication)Application.getInstance();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(tvApp);
        // LocalBroadcastManager.getInstance works from the application context, so this manager is
        // the same one that PushReceiver builds from the broadcast's context.
        lbm.registerReceiver(new PushReceiver(context), PushReceiver.getIntentFilter());
        final IntentFilter gcmFilter = new IntentFilter();
        gcmFilter.addAction("com.google.android.c2dm.intent.RECEIVE");
        gcmFilter.addAction("com.google.android.c2dm.intent.REGISTRATION");
        gcmFilter.addCategory(tvApp.getPackageName());
        // The category limits the filter to GCM intents addressed to this package, and the
        // permission argument accepts only broadcasters that hold the c2dm SEND permission.
        tvApp.registerReceiver(new SpbGCMBroadcastReceiver(), gcmFilter, "com.google.android.c2dm.permission.SEND", null);
        final ActivityEventsTracker tracker = new ActivityEventsTracker(context);
        tvApp.registerActivityLifecycleCallbacks(tracker);
    }
}
