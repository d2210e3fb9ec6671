package com.norvolin.tv.push;

import android.app.Activity;
import android.content.Context;

import com.talnemex.baselib.app.AbstractActivityLifecycleCallbacks;

/**
 * Tells whether one of the app's activities is started: while one is, isRegistered is true and a push goes to the
 * in-app receivers instead of the notification bar.
 */
public class ActivityEventsTracker extends AbstractActivityLifecycleCallbacks {

    public static volatile boolean isRegistered = false;

    private int mStarted;

    public ActivityEventsTracker(Context context) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStarted++;
        isRegistered = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStarted > 0) mStarted--;
        isRegistered = mStarted > 0;
    }
}
