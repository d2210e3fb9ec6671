package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.app.Page
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.items.PageItem
import rx.Single

/**
 * The menu pages the backend defines (pages of blocks and the app's own screens), loaded once and kept.
 */
object ApiDefinedPagesCache {
    private val pages = RxSingleCache<List<PageItem>>(getter = {
        Api().getPages().map { list ->
            list.map {
                // A typed page is the app's own screen, opened under its type as the page key.
                val type = it.type
                if (type == null || type == Page.BLOCKS_PAGE) PageItem.Blocks(PageItem.PageInfo(it.id, Page.BLOCKS_PAGE, it.slug, it.name), it.main)
                else PageItem.BuiltIn(PageItem.PageInfo(it.id, type, it.slug, it.name))
            }
        }
    })

    fun get(): Single<List<PageItem>> = pages.get()
}
