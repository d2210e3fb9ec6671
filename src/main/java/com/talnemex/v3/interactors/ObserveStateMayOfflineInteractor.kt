/*
 * Wraps another interactor so that its stream follows the offline flag. While offline, it shows
 * the last loaded content, or a shared offline state if nothing has loaded yet. While online, it
 * forwards the wrapped stream and remembers each content value it emits.
 */
package com.talnemex.v3.interactors

import com.talnemex.api.ApiErrorHandler
import com.talnemex.incremental.list.interfaces.CanHandleScrollNearToEnd
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.interactors.core.WrapperInteractor
import com.talnemex.v3.items.MayOfflineOrLoading

import rx.Observable

class ObserveStateMayOfflineInteractor<TItem, TParams, TInteractor : ObservableInteractor<MayOfflineOrLoading<TItem>, in TParams>>(
        createItemsInteractor: () -> TInteractor
) : WrapperInteractor<TInteractor>(createItemsInteractor), ObservableInteractor<MayOfflineOrLoading<TItem>, TParams> {

    /**
     * Only Content values are stored here, so loading or offline values never replace the last
     * good content.
     */
    private var lastLoadedState: MayOfflineOrLoading.Content<TItem>? = null
    private val offlineState = MayOfflineOrLoading.Offline<TItem>()

    /**
     * This is null when the wrapped interactor does not implement CanHandleScrollNearToEnd, and
     * scroll events are then dropped.
     */
    private val scrollNearToEndHandler = getOrCreateWrappedInteractor() as? CanHandleScrollNearToEnd

    override fun handleScrollNearToEnd() {
        scrollNearToEndHandler?.handleScrollNearToEnd()
    }

    override fun interact(params: TParams): Observable<MayOfflineOrLoading<TItem>> {
        // switchMap drops the previous branch on each emission of the offline flag, so the wrapped
        // interactor is subscribed again whenever the flag goes back to false.
        return OfflineModeManager.observeOffline().switchMap { isOffline ->
            if (isOffline) {
                lastLoadedState?.let { Observable.just(it) } ?: Observable.just(offlineState)
            } else {
                // An offline error becomes a final stored or offline value, while any other error
                // is rethrown downstream.
                getOrCreateWrappedInteractor()
                        .interact(params)
                        .doOnNext { if (it is MayOfflineOrLoading.Content) lastLoadedState = it }
                        .onErrorReturn { if (ApiErrorHandler.isOfflineError(it)) lastLoadedState ?: offlineState else throw it }
            }
        }
    }
}
