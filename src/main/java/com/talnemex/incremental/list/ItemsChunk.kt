package com.talnemex.incremental.list

/**
 * One loaded part of a paged list: its [items] and the params of the next part, null when this is the last one.
 */
data class ItemsChunk<TParams, TItem>(
    val items: List<TItem>,
    val nextChunkParams: TParams? = null,
    val possibleTotalCount: Int? = null
) {
    companion object {
        /** The items of both in order; the next params and the count come from [next]. */
        fun <TParams, TItem> combine(previous: ItemsChunk<TParams, TItem>, next: ItemsChunk<TParams, TItem>) =
            ItemsChunk(previous.items + next.items, next.nextChunkParams, next.possibleTotalCount)
    }
}
