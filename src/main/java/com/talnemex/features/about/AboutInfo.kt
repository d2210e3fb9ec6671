package com.talnemex.features.about

import android.content.Context
import android.content.pm.PackageManager
import com.talnemex.R
import java.util.Calendar

/** What the About screen shows: the app's name, its version and build, and a copyright label. */
class AboutInfo(
    val title: String,
    val version: String,
    val build: String,
    val label: String
) {
    companion object {
        /** Reads the installed package's version name and code; an unknown package gives empty ones. */
        fun create(context: Context): AboutInfo {
            val info = try {
                context.packageManager.getPackageInfo(context.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            @Suppress("DEPRECATION")
            return AboutInfo(
                title = context.getString(R.string.app_name),
                version = info?.versionName.orEmpty(),
                build = info?.versionCode?.toString().orEmpty(),
                label = context.getString(R.string.copyright, Calendar.getInstance().get(Calendar.YEAR).toString(), "").trim()
            )
        }
    }
}
