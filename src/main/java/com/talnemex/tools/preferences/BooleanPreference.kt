package com.talnemex.tools.preferences

import android.preference.PreferenceManager
import com.talnemex.app.TvApplication

/** A flag kept in the application's default shared preferences under [key]. */
open class BooleanPreference(private val key: String, private val default: Boolean = false) {

    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(TvApplication.appContext)

    var value: Boolean
        get() = preferences.getBoolean(key, default)
        set(value) = preferences.edit().putBoolean(key, value).apply()
}
