package com.talnemex.v3.interactors.core

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.ScreenStatus
import rx.Observable

// Interactor which adds screen state to the content.
//   1. If content is not available - emit the content with the loading flag, then, when content will be available - emit content with non-loading flag
//   2. Loading error should be returned as part of the stream
//   3. If we lose network connection - emit offline flag
//   4. If network become available - pass content
class ObserveScreenStateInteractor<Content>(
    observeContentInteractor: ObservableInteractor<Content, in NoParams>,
    var lastScreenState: ScreenState<Content> = ScreenState(status = ScreenStatus.LOADING)
) : ObservableInteractor<ScreenState<Content>, NoParams> {

    /**
     * Unchecked cast that drops the `in` variance so `interact` can be called with NoParams;
     * nothing is checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    val observeContentInteractor = observeContentInteractor as ObservableInteractor<Content, NoParams>

    override fun interact(params: NoParams): Observable<ScreenState<Content>> {
        val observeContent = observeContentInteractor
            .interact(params)
            .map { ScreenState(ScreenStatus.CONTENT, it) }
            .onErrorReturn { ScreenState<Content>(ScreenStatus.ERROR) }

        return OfflineModeManager
            .observeOffline()
            .distinctUntilChanged()
            .switchMap { isOffline ->
                if (isOffline)
                    // While offline, the last known content is kept and only its status changes to
                    // OFFLINE.
                    Observable.just(lastScreenState.copy(status = ScreenStatus.OFFLINE))
                else
                    observeContent
                        // Save last emitted screen state
                        .doOnNext { screenState -> lastScreenState = screenState }
                        .startWith(lastScreenState)
            }
    }
}
