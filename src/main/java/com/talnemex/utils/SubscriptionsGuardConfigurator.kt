package com.talnemex.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.talnemex.api.ApiHolder
import com.talnemex.app.Page
import com.talnemex.app.TvApplication
import com.talnemex.pagemanager.PageManager

/**
 * Guards the given pages (the user's subscriptions) against signed-out users: when the activity
 * of a guarded page is created with nobody signed in, sign-in opens instead and the page closes.
 * Constructing it installs the guard for the app's lifetime; call after the pages are registered.
 */
class SubscriptionsGuardConfigurator(guardedPages: Set<String>) {
    private val guardedActivities: Set<Class<out Activity>> =
        guardedPages.mapNotNull { PageManager.getInstance().getActivityForPage(it) }.toSet()

    init {
        TvApplication.instance.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity.javaClass in guardedActivities && !ApiHolder.SessionState.isLoggedIn()) {
                    PageManager.getInstance().showPage(activity, Page.SIGN_IN)
                    activity.finish()
                }
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
