/*
 * Adds and removes an application's activity lifecycle callbacks; unregister takes the same
 * callbacks object that register was given.
 */
package com.talnemex.utils.lifecycle

import android.app.Application

/** Registers activity lifecycle callbacks on the application. */
object ActivityLifecycleHelper {
    fun register(application: Application, callbacks: Application.ActivityLifecycleCallbacks) {
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    fun unregister(application: Application, callbacks: Application.ActivityLifecycleCallbacks) {
        application.unregisterActivityLifecycleCallbacks(callbacks)
    }
}
