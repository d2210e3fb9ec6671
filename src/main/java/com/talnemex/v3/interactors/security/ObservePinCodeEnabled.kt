/*
 * Streams whether the PIN code is enabled from SecurityManager's settings, emitting only when that
 * flag changes, not on every settings update.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.SecurityManager

class ObservePinCodeEnabled : ObservableInteractor<Boolean, NoParams> {
    override fun interact(params: NoParams) = SecurityManager
            .observeSecuritySettings()
            .map { it.pinCodeEnabled }
            .distinctUntilChanged()
}
