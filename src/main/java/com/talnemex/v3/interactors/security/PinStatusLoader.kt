package com.talnemex.v3.interactors.security

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.items.PinStatus
import rx.Observable

/** The PIN status, again after each change of the security settings. */
class PinStatusLoader : ObservableInteractor<PinStatus, NoParams> {
    private val securityStatus = ObserveSecurityStatusInteractor()

    override fun interact(params: NoParams): Observable<PinStatus> = securityStatus.interact(params).map { PinStatus(it) }
}
