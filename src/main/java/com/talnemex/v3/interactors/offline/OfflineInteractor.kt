package com.talnemex.v3.interactors.offline

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.utils.OfflineModeManager
import rx.Observable

/**
 * Observes [interactor] while online and reports each of its states as an online update. Going
 * offline (or an error) stops the observing and reports the last state as offline; going online
 * again observes anew. Starts from [initial].
 */
class OfflineInteractor<T>(
    private val interactor: ObservableInteractor<T, in NoParams>,
    initial: T
) : ObservableInteractor<ListUpdate<T>, NoParams> {
    private var lastState: T = initial

    override fun interact(params: NoParams): Observable<ListUpdate<T>> =
        OfflineModeManager.observeOffline().distinctUntilChanged().switchMap { offline ->
            if (offline) Observable.just(ListUpdate(true, lastState))
            else interactor.interact(params)
                .map {
                    lastState = it
                    ListUpdate(false, it)
                }
                .startWith(ListUpdate(false, lastState))
                .onErrorReturn { ListUpdate(true, lastState) }
        }
}
