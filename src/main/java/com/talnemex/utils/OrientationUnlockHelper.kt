package com.talnemex.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.OrientationEventListener

/**
 * A temporary orientation lock: the screen is turned to landscape or portrait at once, and the lock is released
 * (the callback's unlock) when the user turns the device to that orientation, so rotation follows the device again.
 */
class OrientationUnlockHelper(private val activity: Activity, private val callback: OrientationUnlockCallback) {
    interface OrientationUnlockCallback {
        fun unlock()
    }

    private var lockedLandscape: Boolean? = null

    private val listener = object : OrientationEventListener(activity) {
        override fun onOrientationChanged(degrees: Int) {
            val landscape = lockedLandscape ?: return
            if (degrees == ORIENTATION_UNKNOWN) return
            val deviceLandscape = degrees in 60..120 || degrees in 240..300
            val devicePortrait = degrees <= 30 || degrees >= 330 || degrees in 150..210
            if (landscape && deviceLandscape || !landscape && devicePortrait) {
                disable()
                callback.unlock()
            }
        }
    }

    val isLocked: Boolean
        get() = lockedLandscape != null

    fun lockLandscape() = lock(true, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)

    fun lockPortrait() = lock(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

    private fun lock(landscape: Boolean, orientation: Int) {
        lockedLandscape = landscape
        activity.requestedOrientation = orientation
        if (listener.canDetectOrientation()) listener.enable()
    }

    fun disable() {
        lockedLandscape = null
        listener.disable()
    }
}
