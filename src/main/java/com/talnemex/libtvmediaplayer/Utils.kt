/*
 * Reports the MEDIA_INFO_SWITCH_TO_JAVAS_LOADER event as an INFO-level error with captured logcat
 * output attached, throttled by a timestamp stored in preferences.
 */
package com.talnemex.libtvmediaplayer

import com.mediaplayer.MediaPlayerNativeException
import com.talnemex.libbugsnag.BugsnagBase
import com.talnemex.utils.LogUtils.logi
import com.talnemex.utils.LogUtils.readProcess
import prefs.Preferences
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object Utils {

    /**
     * Runs the player's logcat command and returns its output with a [LOGCAT] header inserted at
     * the front.
     */
    private fun buildLogcat(): StringBuilder = readProcess(StringBuilder(200), TalneMexMediaPlayerNative.logcatCommand).apply {
        insert(0, "\n[LOGCAT]\n")
    }

    @JvmStatic
    fun onSwitchToJavasLoader() {
        logi(this, "[np] MEDIA_INFO_SWITCH_TO_JAVAS_LOADER")
        GlobalScope.launch(Dispatchers.IO) {
            // report at most once per day
            if (System.currentTimeMillis() - Preferences.getLong("SWITCH_TO_JAVAS_LOADER", 0L) > TimeUnit.DAYS.toMillis(1)) {
                // The time is stored before reporting, so calls within the next day are skipped
                // even if the report below throws.
                Preferences.putLong("SWITCH_TO_JAVAS_LOADER", System.currentTimeMillis())
                LibraryInit.reportError(MediaPlayerNativeException.SwitchToJavasLoader(), buildLogcat().toString(), BugsnagBase.Severity.INFO)
            }
        }
    }
}
