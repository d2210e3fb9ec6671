package com.talnemex.smartphone.features.downloads.preferences

import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.tools.preferences.StringPreference

/** The quality new downloads are made in; null until the user picks one. Picking one marks it as set. */
object DownloadQualityPreference {
    private val stored = StringPreference("download_quality")

    var value: DownloadQuality?
        get() = DownloadQuality.values().find { it.name == stored.value }
        set(value) {
            stored.value = value?.name ?: ""
            DownloadQualityIsSetPreference.value = value != null
        }
}
