/*
 * Eight empty callbacks, among them a back-press event, so a listener overrides only the events it
 * handles.
 */
package com.talnemex.baselib.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * No-op ApplicationBase.ActivityLifecycleCallbacks; subclasses override the events they need.
 */
public abstract class AbstractActivityLifecycleCallbacks implements ApplicationBase.ActivityLifecycleCallbacks {
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivtyBackPressed(Activity activity) {}
}
