package com.talnemex.v3.interactors.items

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.items.Loadable
import rx.Observable

/** Loads an item with [loader]: loading first, then each value it gives, or the failure. */
class ItemInteractor<T>(private val loader: ObservableInteractor<T, NoParams>) : ObservableInteractor<Loadable<T>, NoParams> {
    override fun interact(params: NoParams): Observable<Loadable<T>> = loader.interact(params)
        .map { Loadable.loaded(it) }
        .onErrorReturn { Loadable.failed(it) }
        .startWith(Loadable.loading<T>())
}
