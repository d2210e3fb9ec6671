/*
 * Picks the main page from the cached page list: the first Blocks page flagged as main, otherwise
 * the first page, which fails the Single when the list is empty.
 */
package com.talnemex.v3.interactors.pages

import com.talnemex.cache.ApiDefinedPagesCache
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.PageItem
import rx.Single

class GetMainPageInteractor : SingleInteractor<PageItem, NoParams> {
    override fun interact(params: NoParams): Single<PageItem> = ApiDefinedPagesCache.get().map { pages ->
        pages.find { it is PageItem.Blocks && it.isMain } ?: pages.first()
    }
}
