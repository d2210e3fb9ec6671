package com.talnemex.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.talnemex.app.Page
import com.talnemex.app.TvApplication
import com.talnemex.pagemanager.PageManager

/**
 * Remembers the last started activity other than the launcher, which Page.LAST_ACTIVITY brings
 * back to front, and whether the app has no started activity (is in the background). It counts from its first use, so the application
 * should create it at start.
 */
class StartsManager private constructor() : Application.ActivityLifecycleCallbacks {
    companion object {
        private val sInstance by lazy {
            StartsManager().also { TvApplication.getInstance().registerActivityLifecycleCallbacks(it) }
        }

        @JvmStatic
        fun getInstance(): StartsManager = sInstance
    }

    private var startedCount = 0

    var activityClass: Class<out Activity>? = null
        private set

    val wasInBackground: Boolean get() = startedCount == 0

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (activity !is LauncherActivity) {
            activityClass = activity.javaClass
            PageManager.getInstance().registerActivity(Page.LAST_ACTIVITY, activity.javaClass, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
