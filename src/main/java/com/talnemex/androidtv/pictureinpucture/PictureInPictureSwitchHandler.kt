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

    // LibraryInit's and the channel preview's calls

    fun install(application: Application, supportedActivities: Set<KClass<out Activity>>) =
        init(application, supportedActivities)

    fun isInPictureInPicture(): Boolean = enabled
}
