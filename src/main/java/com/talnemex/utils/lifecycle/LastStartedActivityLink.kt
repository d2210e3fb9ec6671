package com.talnemex.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The application's last created, started or resumed activity, as ApplicationBase's
 * LastActivityFoundCallback keeps it; the application registers this callback at start.
 */
object LastStartedActivityLink : Application.ActivityLifecycleCallbacks {
    private var activity: Activity? = null

    @JvmStatic
    fun getActivity(): Activity? = activity

    @JvmStatic
    fun get(): Activity? = activity

    @JvmStatic
    fun currentActivity(): Activity? = activity

    /** For callers that run only while an activity is there. */
    @JvmStatic
    fun getLast(): Activity = activity!!

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        this.activity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        this.activity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        this.activity = activity
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        if (this.activity === activity) {
            this.activity = null
        }
    }
}
