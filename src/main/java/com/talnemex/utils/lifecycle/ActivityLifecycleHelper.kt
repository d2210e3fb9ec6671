package com.talnemex.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** Registers activity lifecycle callbacks and keeps the activity resumed last. */
object ActivityLifecycleHelper {
    private var resumed: WeakReference<Activity>? = null
    private var registered = false

    /** The activity resumed last, while it is not destroyed. */
    val currentActivity: Activity? get() = resumed?.get()

    fun register(application: Application, callbacks: Application.ActivityLifecycleCallbacks) {
        if (!registered) {
            registered = true
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityResumed(activity: Activity) { resumed = WeakReference(activity) }
                override fun onActivityDestroyed(activity: Activity) { if (resumed?.get() === activity) resumed = null }
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            })
        }
        application.registerActivityLifecycleCallbacks(callbacks)
    }
}
