package com.talnemex.app

import android.app.Activity
import android.content.res.Resources

/**
 * An activity that can't find its resources (a broken install) can show nothing: it is closed.
 */
object ResourcesNotFoundHandler {
    @JvmStatic
    fun handle(activity: Activity, e: Resources.NotFoundException) {
        activity.finish()
    }
}
