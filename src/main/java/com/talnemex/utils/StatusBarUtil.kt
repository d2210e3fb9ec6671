package com.talnemex.utils

import android.app.Activity
import android.view.WindowManager

object StatusBarUtil {
    /** A translucent status bar lets the screen draw under it; an opaque one (full screen player) does not. */
    fun setStatusBarTranslucent(activity: Activity, translucent: Boolean) {
        if (translucent) activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}
