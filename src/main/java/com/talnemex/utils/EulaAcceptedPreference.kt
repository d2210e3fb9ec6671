package com.talnemex.utils

import com.talnemex.tools.preferences.BooleanPreference
import rx.Observable
import rx.subjects.BehaviorSubject

/** Whether the user accepted the EULA to watch; kept in preferences, observable for the watch checks. */
object EulaAcceptedPreference : BooleanPreference("eula_accepted", false) {
    private val changes by lazy { BehaviorSubject.create(value) }

    fun set(accepted: Boolean) {
        value = accepted
        changes.onNext(accepted)
    }

    fun observe(): Observable<Boolean> = changes.distinctUntilChanged()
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
