package com.talnemex.utils

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.talnemex.app.TvApplication

/**
 * New features are those of an installed version the user has not started yet: true once per
 * new version (not on the first install).
 */
class FeaturesHelper {
    fun hasNewFeatures(): Boolean {
        val context = TvApplication.getInstance()
        val version = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        val prefs = context.getSharedPreferences("features", Context.MODE_PRIVATE)
        val seenVersion = prefs.getLong("seen_version", -1L)
        if (seenVersion == version) return false
        prefs.edit().putLong("seen_version", version).apply()
        return seenVersion != -1L
    }
}
