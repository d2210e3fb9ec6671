/*
 * Keeps the state stream subscribed whatever the connectivity, and tags each value with the
 * current offline flag. Offline errors resubscribe once connectivity returns, while other errors
 * end the stream.
 */
package com.talnemex.v3.interactors.offline

import com.talnemex.api.ApiErrorHandler
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.utils.OfflineModeManager
import rx.Observable

class KeepObservingWhenOfflineInteractor<T>(private val stateInteractor: ObservableInteractor<T, in NoParams>) : ObservableInteractor<MayOfflineState<T>, NoParams> {

    /**
     * Nothing is emitted until both streams have emitted. After that, a connectivity change
     * re-tags the latest state without reloading it.
     */
    override fun interact(params: NoParams) =
        Observable.combineLatest<T, Boolean, MayOfflineState<T>>(
            // A load that failed for want of a network is observed again once the connection is back.
            stateInteractor.interact(params).retryWhen { errors ->
                errors.flatMap { if (ApiErrorHandler.isOfflineError(it)) OfflineModeManager.observeOffline().first { offline -> !offline } else Observable.error(it) }
            },
            OfflineModeManager.observeOffline()
        ) { state, offline -> MayOfflineState(offline, state) }
}
