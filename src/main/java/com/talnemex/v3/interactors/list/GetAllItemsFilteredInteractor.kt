package com.talnemex.v3.interactors.list

import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.mvp.interactors.SingleInteractor
import rx.Single

/**
 * An interactor which uses custom chunks interactor to get all chunks sequentially,
 * combines them into one list, keeping only items accepted by [filter] with [value], and returns them.
 */
class GetAllItemsFilteredInteractor<TItem, TParams, TValue>(
    private val getChunkInteractor: SingleInteractor<ItemsChunk<TParams, TItem>, TParams>,
    private val value: TValue,
    private val filter: (TItem, TValue) -> Boolean
) : SingleInteractor<List<TItem>, TParams> {
    /**
     * Recurses until a chunk has no nextChunkParams. Only newly loaded items are filtered, because
     * earlier items were already filtered when they arrived.
     */
    private fun loadNextChunkAndCombine(previousChunk: ItemsChunk<TParams, TItem>)
            : Single<ItemsChunk<TParams, TItem>> =
        previousChunk.nextChunkParams?.let {
            // Requests run strictly one after another, since each needs params from the previous
            // chunk; any failure fails the whole result.
            getChunkInteractor.interact(it)
                .map { nextChunk ->
                    nextChunk.copy(items = previousChunk.items + nextChunk.items.filter { item ->
                        filter(
                            item,
                            value
                        )
                    })
                }
                .flatMap { loadNextChunkAndCombine(it) }
        } ?: Single.just(previousChunk)

    override fun interact(params: TParams): Single<List<TItem>> {
        // Starts with no items so the first request is made with params.
        val emptyChunk = ItemsChunk<TParams, TItem>(emptyList(), params)
        return loadNextChunkAndCombine(emptyChunk).map { it.items }
    }
}
