package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.app.Page
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.items.PageItem
import rx.Single

/**
 * The menu pages the backend defines (pages of blocks, and the app's own screens it names by type), loaded
 * once and kept.
 */
object ApiDefinedPagesCache {
    private val pages = RxSingleCache<List<PageItem>>(getter = {
        Api().getPages().map { list ->
            list.map {
                val type = it.type
                if (type == null || type == Page.BLOCKS_PAGE) PageItem.Blocks(PageItem.PageInfo(it.id, Page.BLOCKS_PAGE, it.slug, it.name), it.main)
                else PageItem.createBuiltInPage(it.id, type, it.slug ?: type, it.name, 0)
            }
        }
    })

    fun get(): Single<List<PageItem>> = pages.get()
}
