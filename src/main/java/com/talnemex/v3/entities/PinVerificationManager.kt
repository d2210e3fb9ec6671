package com.talnemex.v3.entities

import com.talnemex.api.ApiUser

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Single
import rx.subjects.BehaviorSubject

object PinVerificationManager {
    /**
     * 10 minutes, that is 600000 ms.
     */
    private var pinValidationSkippingInterval = TimeUnit.MINUTES.toMillis(10)
    private var lastPinVerification: Long = 0L // 0 means the pin hasn't been verified yet
    private val lastPinVerificationSubject: BehaviorSubject<Long> = BehaviorSubject.create(lastPinVerification)

    /**
     * Each new timestamp cancels the previous timer. While some of the 10 minutes is left, the
     * stream emits true at once, then false once the rest has passed. After reset(), or once the
     * rest is used up, it emits only false.
     */
    fun observeIsPinVerifiedRecently() = lastPinVerificationSubject.switchMap {
        val left = pinValidationSkippingInterval - (System.currentTimeMillis() - it)
        if (left < 0) Observable.just(false)
        else Observable.timer(
                left,
                TimeUnit.MILLISECONDS
        ).map { false }.startWith(true)
    }

    fun isPinCheckRequiredForSecurity() = if (isPinVerifiedRecently()) Single.just(false)
    else SecurityManager.securitySettings.map {
        // The pin is needed only when it is enabled and AppStart is among the options. Null
        // settings give false.
        it?.pinEnabled ?: false && it?.securityOptionIds?.let {
            Security.SecurityOption.AppStart.id in it
        } ?: false
    }

    fun isPinVerifiedRecently(): Boolean {
        // Inclusive bound. A pin verified at t counts until t + 600000 ms.
        return lastPinVerification + pinValidationSkippingInterval >= System.currentTimeMillis()
    }

    fun observeIsPinCheckRequiredForParentalControl() =
            SecurityManager.observeSecuritySettings().switchMap {
                if (it?.pinEnabled == true && it.parentalControlEnabled) {
                    observeIsPinVerifiedRecently().map { !it }
                } else {
                    Observable.just(false)
                }
            }

    fun reset() {
        lastPinVerification = 0L
        lastPinVerificationSubject.onNext(lastPinVerification)
    }

    fun verifyPin(pin: String) = ApiUser().validatePin(pin).toSingle().map {
        when {
            it.passed -> true
            // A wrong pin yields false rather than an error. Every other failure is thrown.
            it.response?.responseCode == ErrorCodes.PIN_WRONG -> false
            else -> throw it.exception ?: RuntimeException("Can't verify pin")
        }
    }.doOnSuccess {
        // A wrong pin keeps the earlier verification time, which is still re-emitted.
        if (it) lastPinVerification = System.currentTimeMillis()
        lastPinVerificationSubject.onNext(lastPinVerification)
    }
}
