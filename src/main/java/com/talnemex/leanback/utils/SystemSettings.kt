/*
 * items turns a fixed list of Settings action and title pairs into settings cards, dropping each
 * action that no activity on the device resolves. open then starts the chosen card's action. The
 * two methods meet through SystemSettingsItem.action.
 */
package com.talnemex.leanback.utils

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.talnemex.app.TvApplication
import com.talnemex.leanback.R
import com.talnemex.leanback.items.SystemSettingsItem

/** The system settings screens the settings page links to: only those the device has. */
object SystemSettings {
    /**
     * The order of this list is the order of the cards.
     */
    private val screens = listOf(
        Settings.ACTION_WIFI_SETTINGS to R.string.network_settings,
        Settings.ACTION_SETTINGS to R.string.system_settings
    )

    /**
     * resolveActivity is null when nothing handles the intent; for example, a device with no Wi-Fi
     * settings activity gets only the system settings card.
     */
    fun items(context: Context): List<SystemSettingsItem> = screens
        .filter { (action, _) -> Intent(action).resolveActivity(context.packageManager) != null }
        .map { (action, title) ->
            SystemSettingsItem(action, context.getString(title), ContextCompat.getDrawable(context, R.drawable.ic_params))
        }

    fun open(item: SystemSettingsItem) {
        val context = TvApplication.getInstance()
        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // an activity from it.
        context.startActivity(Intent(item.action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
