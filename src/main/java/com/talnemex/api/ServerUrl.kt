package com.talnemex.api

import android.content.Context
import com.talnemex.app.TvApplication
import com.talnemex.lib.R

/**
 * The base URL of the backend: the resource server_url unless a value was set (dev menu, tests);
 * the set value is kept in the shared preferences.
 */
class ServerUrl private constructor(private val context: Context) {

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    var value: String
        get() = prefs.getString(KEY, null) ?: context.getString(R.string.server_url)
        set(value) = prefs.edit().putString(KEY, value).apply()

    fun reset() = prefs.edit().remove(KEY).apply()

    companion object {
        private const val PREFS = "server_url"
        private const val KEY = "server_url"
        private var instance: ServerUrl? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): ServerUrl =
            instance ?: ServerUrl(TvApplication.getInstance().applicationContext).also { instance = it }
    }
}
