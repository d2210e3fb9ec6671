/*
 * Observes a state stream only while online. When the app goes offline, switchMap unsubscribes
 * from that stream and emits the last seen state marked offline. Coming back online starts a fresh
 * subscription.
 */
package com.talnemex.v3.interactors.offline

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.utils.OfflineModeManager
import rx.Observable

class InterruptObservingWhenOfflineInteractor<T>(
    private val stateInteractor: ObservableInteractor<T, in NoParams>,
    emptyState: T
) : ObservableInteractor<MayOfflineState<T>, NoParams> {

    /**
     * Starts as emptyState and persists across offline periods and subscriptions of this instance.
     */
    private var lastState: T = emptyState

    override fun interact(params: NoParams) =
        OfflineModeManager.observeOffline().switchMap { offline ->
            if (offline) Observable.just(MayOfflineState(true, lastState))
            else stateInteractor.interact(params)
                .map {
                    // Stored before wrapping, so a later offline switch or error can replay this
                    // value.
                    lastState = it
                    MayOfflineState(false, lastState)
                }
                .onErrorReturn {
                    // Errors are reported as offline with the last known state
                    MayOfflineState(true, lastState)
                }
        }
}
