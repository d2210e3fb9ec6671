package com.talnemex.v3.interactors.list

import com.talnemex.incremental.list.ItemsListState
import com.talnemex.v3.items.SegmentItem
import rx.functions.Func1

/**
 * Replaces the items of [state] with the updated list, dropping segments without items.
 */
internal class EmptySegmentsFilter<TItem>(private val state: ItemsListState<TItem>) :
    Func1<List<TItem>, ItemsListState<TItem>> {
    /**
     * Non-segment items are always kept and order is preserved; all other state fields come from
     * the wrapped state.
     */
    override fun call(list: List<TItem>) = state.copy(items = list
        .filter { item ->
            when (item) {
                is SegmentItem -> item.items.isNotEmpty()
                else -> true
            }
        })
}
