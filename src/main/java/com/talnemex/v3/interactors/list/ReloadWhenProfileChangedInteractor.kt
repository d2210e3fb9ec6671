package com.talnemex.v3.interactors.list

import com.talnemex.cache.ProfileCache
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.interactors.core.WrapperInteractor
import rx.Observable

/**
 * An observable interactor which holds wrapped interactor and completely recreates and reloads it
 * if profile has changed.
 *
 * Wrapped interactor is recreated by the `createItemsInteractor` you pass in into constructor.
 */
class ReloadWhenProfileChangedInteractor<TResult, TParams, TInteractor : ObservableInteractor<TResult, TParams>>(
    createItemsInteractor: () -> TInteractor
) : WrapperInteractor<TInteractor>(createItemsInteractor), ObservableInteractor<TResult, TParams> {

    /**
     * Kept across interact calls, so resubscribing with an unchanged profile reuses the wrapped
     * interactor.
     */
    private var lastProfileId: String? = null

    override fun interact(params: TParams): Observable<TResult> =
        ProfileCache.observeCurrentProfile()
            .map { it?.id }
            .distinctUntilChanged()
            .switchMap {
                // A null first profile matches the initial null and causes no reset.
                if (lastProfileId != it) {
                    // Reset must precede getOrCreateWrappedInteractor so a fresh interactor is
                    // created for the new profile.
                    resetWrapped()
                    lastProfileId = it
                }
                getOrCreateWrappedInteractor().interact(params)
            }
}
