/*
 * Wraps the settings state's download quality and Wi-Fi-only flag as one list item with a fixed
 * id.
 */
package com.talnemex.smartphone.screens.downloads.settings

import com.talnemex.difflist.WithId
import com.talnemex.smartphone.features.downloads.DownloadQuality

data class DownloadsSettingsFooter(
    val quality: DownloadQuality,
    val wifiOnly: Boolean
) : WithId {
    override val id: String = "DownloadsSettingsFooter"

    companion object {
        /**
         * Copies only the two fields the footer shows.
         */
        fun from(state: DownloadsSettingsView.State) = DownloadsSettingsFooter(state.quality, state.wifiOnly)
    }
}
