package com.talnemex.v3.interactors.products

import com.talnemex.api.util.ListItemsResponse
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.v3.items.params.ProductItemsParams

/**
 * The page as a chunk of items mapped by [map]. The next params point at the following page while
 * the server reports more items than loaded so far; the total is the server's count.
 */
internal fun <D, T> ListItemsResponse<D>.toProductChunk(
    params: ProductItemsParams,
    map: (D) -> T
): ItemsChunk<ProductItemsParams, T> {
    val loaded = params.pagination.offset + data.size
    val total = meta?.total
    val hasMore = data.size >= params.pagination.size && (total == null || loaded < total)
    return ItemsChunk(
        items = data.map(map),
        nextChunkParams = if (hasMore) params.copy(pagination = params.pagination.next()) else null,
        possibleTotalCount = total
    )
}
