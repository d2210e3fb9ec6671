package com.talnemex.v3.interactors.list

import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.mvp.interactors.SingleInteractor
import rx.Single

/**
 * An interactor which uses custom chunks interactor to get all chunks sequentially,
 * combines them into one list and returns them.
 */
class GetAllItemsInteractor<TItem, TParams>(
    private val getChunkInteractor: SingleInteractor<ItemsChunk<TParams, TItem>, TParams>
) : SingleInteractor<List<TItem>, TParams> {
    /**
     * Recurses until a chunk has no nextChunkParams, so every page is loaded before anything is
     * emitted.
     */
    private fun loadNextChunkAndCombine(previousChunk: ItemsChunk<TParams, TItem>): Single<ItemsChunk<TParams, TItem>> =
        previousChunk.nextChunkParams?.let {
            // Sequential by necessity: each request needs params from the previous chunk. One
            // failed page fails the whole result.
            getChunkInteractor.interact(it)
                .map { nextChunk -> ItemsChunk.combine(previousChunk, nextChunk) }
                .flatMap { loadNextChunkAndCombine(it) }
        } ?: Single.just(previousChunk)

    override fun interact(params: TParams): Single<List<TItem>> {
        // Starts with no items so the first request uses params.
        val emptyChunk = ItemsChunk<TParams, TItem>(emptyList(), params)
        return loadNextChunkAndCombine(emptyChunk).map { it.items }
    }
}
