/*
 * Keeps one brightness level, on the 0..1 window scale, for whichever OfflinePlayerScreenActivity
 * is currently resumed, and applies it again when another such activity resumes. An app-wide
 * lifecycle callback, registered on first use of the object, tracks the resumed player activity
 * and drops it on pause. changeBy starts from the stored level or, before any change, from the
 * window's own brightness and then the system setting. It clamps the sum and writes it to the
 * window.
 */
package com.talnemex.smartphone.screens.offlineplayer.helpers

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.provider.Settings
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.screens.offlineplayer.OfflinePlayerScreenActivity
import java.lang.ref.WeakReference

/**
 * to persist screen brightness between player activities
 */
object PlayerBrightnessHelper {
    // Screen brightness limits are from 0 (completely black) to 1 (completely white)
    private const val MIN_SCREEN_BRIGHTNESS: Float = 0.02f
    private const val MAX_SCREEN_BRIGHTNESS: Float = 1f
    /**
     * The system setting is read as an int and divided by this to reach the window scale, e.g. 128
     * gives about 0.5.
     */
    private const val MAX_SYSTEM_BRIGHTNESS: Float = 255f
    /**
     * Held weakly so this singleton does not keep a finished activity alive; it is set on resume
     * and cleared on pause.
     */
    private var resumedPlayerActivityRef: WeakReference<Activity>? = null
    /**
     * Stays null until the first changeBy that finds a starting level; it then outlives each
     * player activity.
     */
    private var currentBrightness: Float? = null
    private val lifecycleCallback = ActivityLifecycleCallback()

    /**
     * Activities resumed before the object is first touched are not tracked.
     */
    init {
        TvApplication.getInstance().registerActivityLifecycleCallbacks(lifecycleCallback)
    }

    fun changeBy(diff: Float) {
        // With nothing stored and no resumed player activity, this is null and the call does
        // nothing.
        val brightness = currentBrightness ?: getScreenBrightness()
        if (brightness != null) {
            // For example, 0.5 + 0.6 gives 1.0, and 0.05 - 0.1 gives 0.02.
            val newBrightness = (brightness + diff).coerceIn(MIN_SCREEN_BRIGHTNESS..MAX_SCREEN_BRIGHTNESS)
            currentBrightness = newBrightness
            updateActivityBrightness(newBrightness)
        }
    }

    fun getCurrentBrightness(): Float? = currentBrightness

    // Brightness priority:
    // 1) current activity brightness
    // 2) current system brightness
    private fun getScreenBrightness(): Float? {
        return resumedPlayerActivityRef?.get()?.let { activity ->
            getActivityBrightness(activity) ?: getSystemBrightness(activity)
        }
    }

    private fun getActivityBrightness(activity: Activity): Float? {
        val brightness = activity.window.attributes.screenBrightness
        // A negative value means the window follows the system setting, so the caller falls back
        // to that.
        return if (brightness >= 0) brightness else null
    }

    private fun getSystemBrightness(activity: Activity): Float? {
        return try {
            Settings.System.getInt(
                    activity.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS
            ) / MAX_SYSTEM_BRIGHTNESS
        } catch (t: Throwable) {
            // A failed read yields null, which makes changeBy a no-op.
            null
        }
    }

    private fun updateActivityBrightness(brightness: Float) {
        val activity = resumedPlayerActivityRef?.get() ?: return
        activity.window.attributes.also {
            if (it.screenBrightness != brightness) {
                it.screenBrightness = brightness
                // Assigning the attributes back is what applies the change to the window; it is
                // skipped when the value is unchanged.
                activity.window.attributes = it
            }
        }
    }

    private class ActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity?) {
            if (activity is OfflinePlayerScreenActivity) {
                resumedPlayerActivityRef = null
            }
        }

        override fun onActivityResumed(activity: Activity?) {
            if (activity is OfflinePlayerScreenActivity) {
                resumedPlayerActivityRef = WeakReference(activity)
                // Carries the level set in an earlier player activity into this one.
                currentBrightness?.let { updateActivityBrightness(it) }
            }
        }

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) = Unit
        override fun onActivityStarted(activity: Activity?) = Unit
        override fun onActivityStopped(activity: Activity?) = Unit
        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) = Unit
        override fun onActivityDestroyed(activity: Activity?) = Unit
    }
}
