package com.talnemex.tools.preferences

import android.preference.PreferenceManager
import com.talnemex.app.TvApplication

/** A string kept in the application's default shared preferences under [key]. */
open class StringPreference @JvmOverloads constructor(private val key: String, val defaultValue: String = "") {

    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(TvApplication.appContext)

    var value: String
        get() = preferences.getString(key, defaultValue) ?: defaultValue
        set(value) = preferences.edit().putString(key, value).apply()
}
