/*
 * Starts an activity for a received broadcast only when the broadcast's request time is later than
 * the creation time of the last activity the callback knows of. Subclasses build the launch intent
 * from the incoming one.
 */
package com.talnemex.app.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talnemex.baselib.app.LastActivityFoundCallback;

public abstract class BaseRecieverLaunchActivity extends BroadcastReceiver {
    
    private static final String TAG = "BaseActivityLauncher";
    private static final String INTENT_KEY_TASK_REQUEST_TIME = "creTime";
    /**
     * Intents without a request-time extra get this value, so they launch unless the last activity
     * time is also Long.MAX_VALUE.
     */
    private static final long DEFAULT_TIME = Long.MAX_VALUE;
    
    protected final LastActivityFoundCallback mLast;
    
    public BaseRecieverLaunchActivity(LastActivityFoundCallback last) {
        mLast = last;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final long taskTime = intent.getLongExtra(INTENT_KEY_TASK_REQUEST_TIME, DEFAULT_TIME);
        final long lastActivityTime = mLast.getLastActivityCreatedTime();
        Log.d(TAG, "task time = " + taskTime + ". LastActivity time = " + lastActivityTime + ". intent = " + intent);
        if (taskTime > lastActivityTime) {
            final Intent actIntent = makeIntent(context, intent);
            context.startActivity(actIntent);
        }
    }
    
    protected abstract Intent makeIntent(Context context, Intent incoming);

}
