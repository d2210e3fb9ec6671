package com.talnemex.utils

import android.content.Intent
import com.talnemex.app.TvApplication
import com.talnemex.leanback.R

/** The app built as the device's home screen (set-top-box mode). */
object LauncherUtils {
    fun isEnabled(): Boolean = TvApplication.instance.resources.getBoolean(R.bool.is_launcher)

    /** Whether the intent is the system's Home intent, that is the one the launcher answers. */
    fun matches(intent: Intent): Boolean = intent.hasCategory(Intent.CATEGORY_HOME)
}
