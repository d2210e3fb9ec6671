package com.talnemex.features.filters.items

import com.talnemex.difflist.Diffable
import com.talnemex.difflist.ItemTransitionListener

/** The quick filter row of a list: its filters, and who is told when one is picked (with the chip's views). */
data class DiffAdapterItems(
    val items: List<CollectionFilter>,
    val transitionListener: ItemTransitionListener<CollectionFilter>? = null
) : Diffable {
    override val id: String get() = "filters"

    val filters: List<CollectionFilter> get() = items
}
