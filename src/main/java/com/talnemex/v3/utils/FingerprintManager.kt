package com.talnemex.v3.utils

import android.content.Context
import com.talnemex.app.TvApplication
import rx.Observable
import rx.subjects.BehaviorSubject

/** The PIN kept on this device behind the fingerprint, so the PIN prompt can be passed by a finger. */
object FingerprintManager {
    private const val KEY_PIN = "saved_pin"
    private val prefs get() = TvApplication.getInstance().getSharedPreferences("fingerprint", Context.MODE_PRIVATE)
    private val hasSavedPinSubject: BehaviorSubject<Boolean> by lazy { BehaviorSubject.create(hasSavedPin()) }

    fun hasSavedPin(): Boolean = prefs.contains(KEY_PIN)

    fun observeHasSavedPin(): Observable<Boolean> = hasSavedPinSubject.asObservable().distinctUntilChanged()

    fun dropSavedPin() {
        prefs.edit().remove(KEY_PIN).apply()
        hasSavedPinSubject.onNext(false)
    }

    fun savePin(pin: String) {
        prefs.edit().putString(KEY_PIN, pin).apply()
        hasSavedPinSubject.onNext(true)
    }
}
