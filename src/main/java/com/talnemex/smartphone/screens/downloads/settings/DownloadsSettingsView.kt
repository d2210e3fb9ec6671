/*
 * Renders State as a list with one row per storage followed by a single footer row built from the
 * quality and Wi-Fi values. The footer's quality tap and Wi-Fi toggle go back to the presenter,
 * which may in turn ask this view for the quality dialog.
 */
package com.talnemex.smartphone.screens.downloads.settings

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.mvp.MvpView
import com.talnemex.offline.utils.StorageInfo
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadQuality

/** The downloads settings page: each storage's space and the app's share of it, then the quality and Wi-Fi choices. */
class DownloadsSettingsView(private val list: RecyclerView) : MvpView<DownloadsSettingsPresenter>() {
    /**
     * Holds everything one render needs; the presenter builds a new one after each change.
     */
    data class State(val storages: List<StorageInfo>, val quality: DownloadQuality, val wifiOnly: Boolean)

    private val adapter = DiffAdapter.create {
        register<StorageInfo>(R.layout.phone_item_storage_info) { StorageInfoViewHolder(it) }
        register<DownloadsSettingsFooter>(R.layout.phone_item_downloads_settings_footer) {
            DownloadsSettingsFooterViewHolder(it, { presenter?.onQualitySelectionClick() }) { wifiOnly ->
                presenter?.selectWifiOnly(wifiOnly)
            }
        }
    }

    init {
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
    }

    fun render(state: State) {
        // The footer is always the last item, so two storages give three rows.
        adapter.setItems(state.storages + DownloadsSettingsFooter.from(state))
    }

    fun showQualitySelection(current: DownloadQuality, onSelected: (DownloadQuality) -> Unit) {
        // The dialog lists every DownloadQuality in declaration order, so each item's index equals
        // that quality's ordinal, and current.ordinal preselects the stored one.
        val qualities = DownloadQuality.values()
        AlertDialog.Builder(list.context)
            .setTitle(R.string.quality)
            .setSingleChoiceItems(qualities.map { list.context.getString(it.titleRes) }.toTypedArray(), current.ordinal) { dialog, which ->
                onSelected(qualities[which])
                // Dismisses on the first choice, so one tap both selects and closes. Tapping the
                // already selected item still calls onSelected.
                dialog.dismiss()
            }
            .show()
    }
}
