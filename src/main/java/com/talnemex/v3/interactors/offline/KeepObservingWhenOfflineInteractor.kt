package com.talnemex.v3.interactors.offline

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.utils.OfflineModeManager
import rx.Observable

class KeepObservingWhenOfflineInteractor<T>(private val stateInteractor: ObservableInteractor<T, in NoParams>) : ObservableInteractor<MayOfflineState<T>, NoParams> {

    /**
     * The state source stays subscribed while offline. Nothing is emitted until both it and the
     * offline flag have emitted.
     */
    override fun interact(params: NoParams) =
        Observable.combineLatest<T, Boolean, MayOfflineState<T>>(
            stateInteractor.interact(params),
            OfflineModeManager.observeOffline()
        ) { state, offline -> MayOfflineState(offline, state) }
}
