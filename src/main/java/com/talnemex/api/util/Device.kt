/*
 * Device details read from android.os.Build by default, plus the app's version name.
 */
package com.talnemex.api.util

import android.content.Context
import android.os.Build

/** Body of POST /v1/devices.json. */
class Device(
    val advertisingId: String? = null,
    val model: String? = Build.MODEL,
    val manufacturer: String? = Build.MANUFACTURER,
    val osVersion: String? = Build.VERSION.RELEASE
) {
    companion object {
        /**
         * A package without a versionName gives an empty string.
         */
        @JvmStatic
        fun getClientVersion(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
