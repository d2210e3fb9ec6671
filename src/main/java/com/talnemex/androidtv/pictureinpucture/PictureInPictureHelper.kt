package com.talnemex.androidtv.pictureinpucture

import android.annotation.TargetApi
import android.app.Activity
import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.os.Build
import android.util.Rational

/**
 * Puts the player activity into picture-in-picture mode. [isSupported] is true while the
 * activity is shown in picture-in-picture.
 */
@TargetApi(Build.VERSION_CODES.O)
class PictureInPictureHelper(private val activity: Activity) {
    private var setUp = false

    val isSupported: Boolean
        get() = setUp && activity.isInPictureInPictureMode

    /** Called from the activity's onCreate: from then on the activity may enter the mode. */
    fun setup() {
        setUp = true
        activity.setPictureInPictureParams(buildParams())
    }

    /** Enters picture-in-picture with a 16:9 window; false when the activity refused it. */
    fun enter(): Boolean =
        setUp && !activity.isInPictureInPictureMode && activity.enterPictureInPictureMode(buildParams())

    private fun buildParams(): PictureInPictureParams =
        PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9))
            .build()
}

/** Gives a helper only where the system supports picture-in-picture (API 26 and the feature). */
object PictureInPictureFactory {
    fun create(activity: Activity): PictureInPictureHelper? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        ) {
            PictureInPictureHelper(activity)
        } else {
            null
        }
}
