/*
 * Fetches a product's channels, movies and series in parallel and turns each result into a
 * segment. The three segments go into one chunk, with any empty segment dropped.
 */
package com.talnemex.v3.interactors.products

import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.items.params.ProductItemsParams
import rx.Single

class GetContentByProductInteractor :
    GetChunkInteractor<NamedItem, ContentByProductSegment> {
    private val getChannelsInteractor = GetChannelsByProductInteractor()
    private val getMoviesInteractor = GetMoviesByProductInteractor()
    private val getSeriesInteractor = GetSeriesByProductInteractor()

    /**
     * hasMore is whether the source chunk has nextChunkParams. The count falls back to the loaded
     * size when possibleTotalCount is null: 7 items with no total give 7.
     */
    private fun createSegment(
        params: NamedItem,
        channels: ItemsChunk<ProductItemsParams, out Any>,
        type: ContentByProductSegment.Type
    ): ContentByProductSegment = ContentByProductSegment(
        params,
        channels.items,
        channels.nextChunkParams != null,
        type,
        channels.possibleTotalCount ?: channels.items.size
    )

    override fun interact(params: NamedItem): Single<ItemsChunk<NamedItem, ContentByProductSegment>> {
        // All three interactors get the same params, built only from the product id.
        val productParams = ProductItemsParams(params.id)
        // zip waits for all three Singles, and it fails if any one of them fails. If every list is
        // empty, the chunk holds no segments.
        return Single.zip(
            getChannelsInteractor.interact(productParams),
            getMoviesInteractor.interact(productParams),
            getSeriesInteractor.interact(productParams)
        ) { channels, movies, series ->
            listOf(
                createSegment(params, channels, ContentByProductSegment.Type.CHANNELS),
                createSegment(params, movies, ContentByProductSegment.Type.MOVIES),
                createSegment(params, series, ContentByProductSegment.Type.SERIES)
            ).filter { it.items.isNotEmpty() }.let { ItemsChunk(it) }
        }
    }
}
