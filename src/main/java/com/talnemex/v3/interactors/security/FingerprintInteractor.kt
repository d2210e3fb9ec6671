package com.talnemex.v3.interactors.security

import com.talnemex.mvp.interactors.CompletableInteractor
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.v3.utils.FingerprintManager
import rx.Completable

/** Turns fingerprint sign-in off: the PIN saved for it on this device is dropped. */
class FingerprintInteractor : CompletableInteractor<NoParams> {
    override fun interact(params: NoParams): Completable = Completable.fromAction { FingerprintManager.dropSavedPin() }
}
