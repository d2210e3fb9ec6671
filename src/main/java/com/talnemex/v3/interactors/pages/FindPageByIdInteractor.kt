package com.talnemex.v3.interactors.pages

import com.talnemex.v3.items.PageItem
import rx.Single

/** Finds a page by its id or slug among the given pages and the pages nested in navigation pages. */
class FindPageByIdInteractor(private val pages: () -> Single<List<PageItem>>) {
    fun find(id: String): Single<PageItem?> = pages().map { it.findById(id) }

    private fun List<PageItem>.findById(id: String): PageItem? {
        forEach { page ->
            if (page.id == id || page.info.slug == id) return page
            (page as? PageItem.Navigation)?.pages?.findById(id)?.let { return it }
        }
        return null
    }
}
