package com.talnemex.utils.lifecycle

import android.app.Application

/** Hands the app's activity lifecycle events to listeners; a listener is installed once however often init runs. */
object LifecycleAnnotationsProcessor {
    private val installed = HashSet<Class<*>>()

    @Synchronized
    fun init(application: Application, listener: Application.ActivityLifecycleCallbacks) {
        if (installed.add(listener.javaClass)) {
            application.registerActivityLifecycleCallbacks(listener)
        }
    }
}
