package com.talnemex.androidtv.pictureinpucture

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import kotlin.reflect.KClass

/**
 * Reports whether one of [supportedActivities] is in picture-in-picture mode: the mode is read
 * each time such an activity is resumed, paused or stopped, and false is reported when it is
 * destroyed. Other activities are ignored.
 */
class SupportedActivitiesCallback(
    private val supportedActivities: Set<KClass<out Activity>>,
    private val onPictureInPictureChanged: (Boolean) -> Unit
) : Application.ActivityLifecycleCallbacks {

    private fun isSupported(activity: Activity) = supportedActivities.contains(activity::class)

    private fun report(activity: Activity) {
        if (isSupported(activity)) {
            onPictureInPictureChanged(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInPictureInPictureMode
            )
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) = report(activity)
    override fun onActivityPaused(activity: Activity) = report(activity)
    override fun onActivityStopped(activity: Activity) = report(activity)
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        if (isSupported(activity)) onPictureInPictureChanged(false)
    }
}
