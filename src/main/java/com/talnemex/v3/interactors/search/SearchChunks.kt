package com.talnemex.v3.interactors.search

import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.v3.items.params.PaginatedSearchParams

/**
 * A full page ([loadedCount] results from the server) means another may follow: the next chunk's
 * params then point at the following page.
 */
internal fun <TItem> PaginatedSearchParams.toChunk(items: List<TItem>, loadedCount: Int = items.size) =
    ItemsChunk(items, if (loadedCount >= pagination.size) copy(pagination = pagination.next()) else null)
