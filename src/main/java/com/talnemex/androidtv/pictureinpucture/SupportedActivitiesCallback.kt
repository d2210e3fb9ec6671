package com.talnemex.androidtv.pictureinpucture

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlin.reflect.KClass

/** Tells, each time an activity is resumed, whether it is one of [supportedActivities]. */
class SupportedActivitiesCallback(
    private val supportedActivities: Set<KClass<out Activity>>,
    private val onChanged: (Boolean) -> Unit
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) = onChanged(activity::class in supportedActivities)
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
