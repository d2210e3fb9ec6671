/*
 * Reads each storage's space, together with the bytes downloads use on it, off the main thread. It
 * renders that with the two stored preferences. Each change writes its preference first, then
 * reads and renders the whole state again.
 */
package com.talnemex.smartphone.screens.downloads.settings

import com.talnemex.mvp.MvpPresenter
import com.talnemex.offline.utils.StorageUtils
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.smartphone.features.downloads.preferences.DownloadWifiOnlyPreference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The downloads settings page: the storages' space with what the downloads take, the download quality, Wi-Fi only. */
class DownloadsSettingsPresenter : MvpPresenter<DownloadsSettingsView>() {
    init {
        // Renders once at construction; later renders follow each preference change.
        showState()
    }

    private fun showState() {
        runWhilePresenterAlive {
            // Storage queries run on Dispatchers.IO so the main thread is not blocked. The code
            // after withContext goes on in the presenter's own context.
            val storages = withContext(Dispatchers.IO) { StorageUtils.getStoragesInfos(DownloadsManager.getUsedBytesByStorage()) }
            val state = DownloadsSettingsView.State(storages, DownloadQualityPreference.value, DownloadWifiOnlyPreference.value)
            withView { render(state) }
        }
    }

    fun onQualitySelectionClick() {
        withView {
            showQualitySelection(DownloadQualityPreference.value) {
                // The dialog's callback stores the choice before showState, so the new render
                // reads the new value.
                DownloadQualityPreference.value = it
                showState()
            }
        }
    }

    /**
     * Stored before showState for the same reason: the state is rebuilt from the preferences, not
     * from the argument.
     */
    fun selectWifiOnly(wifiOnly: Boolean) {
        DownloadWifiOnlyPreference.value = wifiOnly
        showState()
    }
}
