/*
 * Loads one page of a product's channels from the API and wraps it as an incremental-list chunk,
 * leaving the next page and the end of the list to toProductChunk.
 */
package com.talnemex.v3.interactors.products

import com.talnemex.api.Api
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.ProductItemsParams
import rx.Single

/** A page of the channels a product gives access to. */
class GetChannelsByProductInteractor : GetChunkInteractor<ProductItemsParams, ShortChannelItem> {
    /**
     * The offset and size come straight from the params' pagination.
     */
    override fun interact(params: ProductItemsParams): Single<ItemsChunk<ProductItemsParams, ShortChannelItem>> =
        Api().getChannels(params.productId, params.pagination.offset, params.pagination.size)
            .map { it.toProductChunk(params) { dto -> ShortChannelItem.fromDto(dto) } }
}
