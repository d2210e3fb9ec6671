/*
 * Changes the PIN through the user API and, if a PIN is already saved with fingerprint, saves the
 * new PIN there too so both stay in step.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.api.ApiUser
import com.talnemex.mvp.interactors.CompletableInteractor
import com.talnemex.v3.items.ChangePinParams
import com.talnemex.v3.utils.FingerprintManager
import rx.Completable

class ChangePinInteractor : CompletableInteractor<ChangePinParams> {
    override fun interact(params: ChangePinParams): Completable {
        // Read once when interact is called, before the request runs, so the saved-PIN state is
        // not checked again after the server accepts the change.
        val needSavePinByFingerprint = FingerprintManager.hasSavedPin()
        val completable = ApiUser().changePinCode(
                pin = params.oldPin,
                password = params.password,
                newPin = params.newPin
        )
                .toSingle()
                .flatMapCompletable {
                    if (needSavePinByFingerprint)
                        savePin.interact(params.newPin) else
                        Completable.complete()
                }
        return completable
    }

    private val savePin = SavePinWithFingerprintInteractor()
}
