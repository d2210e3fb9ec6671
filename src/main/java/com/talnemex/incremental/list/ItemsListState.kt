package com.talnemex.incremental.list

/** The items of a list loaded so far; [isLoading] while more are being loaded. */
data class ItemsListState<TItem>(val items: List<TItem>, val isLoading: Boolean) {
    companion object {
        fun <TItem> empty(isLoading: Boolean = false) = ItemsListState<TItem>(emptyList(), isLoading)
    }
}
