/*
 * Receiver that wires up analytics when it gets any broadcast. It registers the activity lifecycle
 * tracker on the application, then registers four local receivers for views, events, timings and
 * ecommerce. Each call adds a fresh set, so a second broadcast would register the callbacks and
 * receivers again.
 */
package com.talnemex.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.talnemex.app.Application;
import com.talnemex.app.TvApplication;

public class LibraryInit extends BroadcastReceiver {

	//register activity lifecycle callbacks
    //register broadcast receivers for viewname, events, timing
	
	private static final String INTENT_FILTER_VIEW_SCHEME = "SCHEME_viewname";
	private static final String INTENT_FILTER_VIEW = "if_analytics_view";
	private static final String INTENT_FILTER_ACTION = "if_analytics_action";
	private static final String INTENT_FILTER_TIMINGS = "if_analytics_timings";
	private static final String INTENT_FILTER_ECOMMERCE = "if_analytics_ecommerce";
	
	@Override
    public void onReceive(Context context, Intent intent) {
		TvApplication tvApp = (TvApplication) Application.getInstance();
		// This is built first because its constructor gives EasyTracker the context before the
		// receivers below fetch the tracker.
		ActivityEventsTracker ga = new ActivityEventsTracker(context);
		tvApp.registerActivityLifecycleCallbacks(ga);

        IntentFilter iffShowView = new IntentFilter(INTENT_FILTER_VIEW);
        // With a data scheme added, only intents whose data URI uses this scheme match;
        // ShowViewTracker reads that URI's fragment.
        iffShowView.addDataScheme(INTENT_FILTER_VIEW_SCHEME);
        IntentFilter iffEvents = new IntentFilter(INTENT_FILTER_ACTION);
        IntentFilter iffTimings = new IntentFilter(INTENT_FILTER_TIMINGS);
        
        // These receivers are local to the process, so only LocalBroadcastManager broadcasts with
        // these actions reach them.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(tvApp);
        localBroadcastManager.registerReceiver(new ShowViewTracker(), iffShowView);
        localBroadcastManager.registerReceiver(new EventsTracker(), iffEvents);
        localBroadcastManager.registerReceiver(new TimingsTracker(), iffTimings);
        localBroadcastManager.registerReceiver(new EcommerceTracker(), new IntentFilter(INTENT_FILTER_ECOMMERCE));
    }
	
}
