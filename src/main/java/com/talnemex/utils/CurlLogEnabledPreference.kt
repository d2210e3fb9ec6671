/*
 * Boolean preference "curl_log_enabled" that defaults to true only when the running app is flagged
 * debuggable.
 */
package com.talnemex.utils

import android.content.pm.ApplicationInfo
import com.talnemex.app.TvApplication
import com.talnemex.tools.preferences.BooleanPreference

object CurlLogEnabledPreference : BooleanPreference(
    "curl_log_enabled",
    TvApplication.getInstance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
)
