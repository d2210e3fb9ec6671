package com.talnemex.v3.entities

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.talnemex.app.TvApplication
import com.talnemex.tools.preferences.BooleanPreference
import rx.Emitter
import rx.Observable

/** Whether the developer menu is shown in the main menu (off unless switched on on the device). */
object DevMenuManager : BooleanPreference("dev_menu_enabled") {
    private const val KEY = "dev_menu_enabled"

    /** The current value, then each change of it. */
    fun observeDevMenuEnabled(): Observable<Boolean> = Observable.create<Boolean>({ emitter ->
        val preferences = PreferenceManager.getDefaultSharedPreferences(TvApplication.appContext)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY) emitter.onNext(value)
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        emitter.setCancellation { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
        emitter.onNext(value)
    }, Emitter.BackpressureMode.LATEST).distinctUntilChanged()
}
