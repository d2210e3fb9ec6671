package com.talnemex.smartphone.features.downloads.preferences

import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.tools.preferences.BooleanPreference
import com.talnemex.tools.preferences.StringPreference

/** Whether the user has chosen the quality downloads are made in. */
object DownloadQualityIsSetPreference : BooleanPreference("download_quality_is_set")

/** Whether downloads run only over Wi-Fi (the downloads settings page's switch). */
object DownloadWifiOnlyPreference : BooleanPreference("download_wifi_only")

/** The quality downloads are made in; choosing it marks it chosen. */
object DownloadQualityPreference {
    private val stored = StringPreference("download_quality", DownloadQuality.MEDIUM.name)

    var value: DownloadQuality
        get() = DownloadQuality.values().firstOrNull { it.name == stored.value } ?: DownloadQuality.MEDIUM
        set(quality) {
            stored.value = quality.name
            DownloadQualityIsSetPreference.value = true
        }
}
