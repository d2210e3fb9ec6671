/*
 * On the first call this emits a loading state and then the loaded content. After a successful
 * load, or when data is passed in, later calls emit only that stored content.
 */
package com.talnemex.v3.interactors

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.MayOfflineOrLoading

import rx.Observable

class ObserveStateWithInitialLoadingInteractor<TItem>(
        private val loadStateInteractor: SingleInteractor<TItem, in NoParams>,
        loadedData: TItem? = null
) : ObservableInteractor<MayOfflineOrLoading<TItem>, NoParams> {
    private val loadingState = MayOfflineOrLoading.Loading<TItem>()
    /**
     * While this is null, each interact call starts a new load, and calls that overlap can load
     * twice.
     */
    private var loaded: MayOfflineOrLoading<TItem>? = loadedData?.let { MayOfflineOrLoading.Content(it) }

    override fun interact(params: NoParams): Observable<MayOfflineOrLoading<TItem>> =
            loaded?.let { Observable.just(it) }
                    ?: loadStateInteractor.interact(params)
                            .toObservable()
                            .map<MayOfflineOrLoading<TItem>> { MayOfflineOrLoading.Content(it).also { loaded = it } }
                            .startWith(loadingState)
}
