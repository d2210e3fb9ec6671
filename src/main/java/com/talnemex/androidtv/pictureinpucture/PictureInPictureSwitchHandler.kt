package com.talnemex.androidtv.pictureinpucture

import android.app.Activity
import android.app.Application
import com.talnemex.utils.lifecycle.ActivityLifecycleHelper
import kotlin.reflect.KClass

/**
 * Used for caching last activity state of picture in picture support
 */
object PictureInPictureSwitchHandler {
    /**
     * Stays false until the callback registered in init reports a value. Only that callback writes
     * this flag.
     */
    var enabled: Boolean = false
        private set

    fun init(application: Application, supportedActivities: Set<KClass<out Activity>>) {
        ActivityLifecycleHelper.register(
            application,
            SupportedActivitiesCallback(supportedActivities) { enabled = it }
        )
    }

    /** Whether the activity resumed last is shown in picture-in-picture now. */
    fun isInPictureInPicture(): Boolean =
        android.os.Build.VERSION.SDK_INT >= 24 && ActivityLifecycleHelper.currentActivity?.isInPictureInPictureMode == true
}
