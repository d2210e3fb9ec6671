package com.talnemex.v3.interactors.security

import com.talnemex.mvp.interactors.CompletableInteractor
import com.talnemex.v3.utils.FingerprintManager
import rx.Completable

/** Keeps the given PIN on this device behind the fingerprint. */
class SavePinWithFingerprintInteractor : CompletableInteractor<String> {
    override fun interact(params: String): Completable = Completable.fromAction { FingerprintManager.savePin(params) }
}
