package com.talnemex.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.talnemex.app.TvApplication
import com.talnemex.tools.preferences.BooleanPreference
import rx.Emitter
import rx.Observable

/** Whether the user has accepted the EULA (asked before an unauthorized user watches free content). */
object EulaAcceptedPreference : BooleanPreference("eula_accepted") {
    private const val KEY = "eula_accepted"

    fun set(accepted: Boolean) {
        value = accepted
    }

    /** The current value, then each change of it. */
    fun observe(): Observable<Boolean> = Observable.create<Boolean>({ emitter ->
        val preferences = PreferenceManager.getDefaultSharedPreferences(TvApplication.appContext)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY) emitter.onNext(value)
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        emitter.setCancellation { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
        emitter.onNext(value)
    }, Emitter.BackpressureMode.LATEST).distinctUntilChanged()
}

/** The EULA state the acceptance screen writes: setting the value stores it and tells observers. */
object EulaStateHolder {
    val eulaAccepted = EulaAcceptedValue()

    class EulaAcceptedValue {
        var value: Boolean
            get() = EulaAcceptedPreference.value
            set(value) = EulaAcceptedPreference.set(value)
    }
}
