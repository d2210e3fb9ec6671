package com.talnemex.v3.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.talnemex.v3.entities.payments.SubscriptionsManager
import kotlin.reflect.KClass

/**
 * Watches the given activities (the pages where subscriptions are bought or cancelled): when one
 * of them is left, the app is told its subscriptions may have changed, so the screens and checks
 * that depend on them reload.
 */
class ActivitiesLifecycleListener(private val activityClasses: Set<KClass<out Activity>>) : Application.ActivityLifecycleCallbacks {

    private fun isWatched(activity: Activity) = activityClasses.any { it.java == activity.javaClass }

    override fun onActivityStopped(activity: Activity) {
        if (isWatched(activity)) SubscriptionsManager.onSubscriptionsChanged()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
