package com.talnemex.v3.interactors.pages

import com.talnemex.cache.ApiDefinedPagesCache
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.items.PageItem
import rx.Observable

/** The menu's pages as the API defines them: pages of blocks and the app's own pages it names. */
class ObservePagesInteractor : ObservableInteractor<List<PageItem>, NoParams> {
    override fun interact(params: NoParams): Observable<List<PageItem>> = ApiDefinedPagesCache.get().toObservable()
}
