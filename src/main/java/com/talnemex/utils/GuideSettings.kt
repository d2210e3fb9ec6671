/*
 * Stores the guide's selected channel id in a private preferences file, through one lazily built
 * instance bound to the application.
 */
package com.talnemex.utils

import android.content.Context
import com.talnemex.app.TvApplication

/** The TV guide's saved choices. */
class GuideSettings private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("guide_settings", Context.MODE_PRIVATE)

    fun getSelectedChannelId(): String? = prefs.getString(KEY_SELECTED_CHANNEL_ID, null)

    /**
     * Writes with apply, so the write happens in the background; a null id removes the key, and
     * the getter then returns null.
     */
    fun setSelectedChannelId(channelId: String?) = prefs.edit().putString(KEY_SELECTED_CHANNEL_ID, channelId).apply()

    companion object {
        private const val KEY_SELECTED_CHANNEL_ID = "selected_channel_id"
        private val settings by lazy { GuideSettings(TvApplication.instance) }

        @JvmStatic
        fun getInstance(): GuideSettings = settings
    }
}
