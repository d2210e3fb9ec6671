/*
 * Combines SecurityManager's settings stream with the fingerprint saved-PIN stream into
 * SecurityStatus values. combineLatest emits nothing until both sources have emitted once, then
 * emits a fresh status whenever either one does.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.items.SecurityStatus
import com.talnemex.v3.utils.FingerprintManager
import rx.Observable

class ObserveSecurityStatusInteractor : ObservableInteractor<SecurityStatus, NoParams> {
    override fun interact(params: NoParams) = Observable.combineLatest(
            SecurityManager.observeSecuritySettings(),
            FingerprintManager.observeHasSavedPin()
    ) { settings, hasSavedPin ->
        SecurityStatus(
                settings,
                hasSavedPin
        )
    }
}
