/*
 * Shows a settings footer row with the chosen download quality label and a Wi-Fi-only switch
 * paired with one of two matching labels. Click and switch listeners are wired once in init to the
 * constructor callbacks, while bind only updates the views.
 */
package com.talnemex.smartphone.screens.downloads.settings

import androidx.appcompat.widget.SwitchCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R

class DownloadsSettingsFooterViewHolder(
    itemView: View,
    onQualitySelectionClick: () -> Unit,
    selectWiFiOnly: (Boolean) -> Unit
) : TypedViewHolder<DownloadsSettingsFooter>(itemView) {

    private val downloadQualityContainer = itemView.findViewById<LinearLayout>(R.id.downloadQualityContainer)
    private val downloadQualityLabel = itemView.findViewById<TextView>(R.id.downloadQualityLabel)

    private val wifiOnlyLabelDisabled = itemView.findViewById<TextView>(R.id.wifiOnlyLabelDisabled)
    private val wifiOnlyLabelEnabled = itemView.findViewById<TextView>(R.id.wifiOnlyLabelEnabled)
    private val wifiOnlySwitch = itemView.findViewById<SwitchCompat>(R.id.wifiOnlySwitch)

    init {
        downloadQualityContainer.setOnClickListener { onQualitySelectionClick() }
        // Reports back only once an item is bound and only when the new state differs from its
        // wifiOnly, so bind setting isChecked to the same value does not report a change.
        wifiOnlySwitch.setOnCheckedChangeListener { _, checked ->
            if (item != null && checked != item?.wifiOnly) selectWiFiOnly(checked)
        }
    }

    override fun bind(item: DownloadsSettingsFooter) {
        wifiOnlyLabelDisabled.setVisible(!item.wifiOnly)
        wifiOnlyLabelEnabled.setVisible(item.wifiOnly)
        wifiOnlySwitch.isChecked = item.wifiOnly
        downloadQualityLabel.setText(item.quality.titleRes)
    }
}
