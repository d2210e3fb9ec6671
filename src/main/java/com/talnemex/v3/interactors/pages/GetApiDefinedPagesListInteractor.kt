/*
 * Hands back the backend-defined menu pages straight from the shared pages cache, with no loading
 * or mapping of its own.
 */
package com.talnemex.v3.interactors.pages

import com.talnemex.cache.ApiDefinedPagesCache
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.PageItem
import rx.Single

/** The menu pages the backend defines. */
class GetApiDefinedPagesListInteractor : SingleInteractor<List<PageItem>, NoParams> {
    override fun interact(params: NoParams): Single<List<PageItem>> = ApiDefinedPagesCache.get()
}
