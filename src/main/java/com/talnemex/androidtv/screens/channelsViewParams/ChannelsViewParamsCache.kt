package com.talnemex.androidtv.screens.channelsViewParams

import android.content.Context
import com.talnemex.app.TvApplication

/**
 * How the channels page is shown (grid or list with previews): kept in memory for the pages that
 * read it, and saved in the app's preferences so the choice survives a restart.
 */
object ChannelsViewParamsCache {
    private const val PREFERENCES = "channels_view_params"
    private const val KEY_PAGE_TYPE = "channels_page_type"
    private val DEFAULT_PAGE_TYPE = ChannelsPageType.GRID

    private val preferences by lazy {
        TvApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }

    @Volatile
    var channelsPageType: ChannelsPageType = DEFAULT_PAGE_TYPE
        private set

    /** The saved type, or the grid when none is saved or the saved key is unknown. */
    fun readChannelsPageType(): ChannelsPageType {
        val key = preferences.getString(KEY_PAGE_TYPE, null)
        return ChannelsPageType.values().firstOrNull { it.key == key } ?: DEFAULT_PAGE_TYPE
    }

    fun setChannelsPageType(type: ChannelsPageType) {
        channelsPageType = type
        preferences.edit().putString(KEY_PAGE_TYPE, type.key).apply()
    }
}
