package com.talnemex.smartphone.features.related

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/**
 * Replaces Items that have an empty list with Empty before passing them on.
 */
private class NonEmptyItemsCollector(
    private val delegate: FlowCollector<RelatedContentState>
) : FlowCollector<RelatedContentState> {
    override suspend fun emit(value: RelatedContentState) {
        // Only Items with an empty list are replaced; Empty and non-empty Items pass through
        // unchanged, so downstream never sees empty Items.
        val state = if (value is RelatedContentState.Items && value.items.isEmpty()) {
            RelatedContentState.Empty
        } else {
            value
        }
        delegate.emit(state)
    }
}

/**
 * Replaces Items with empty lists by Empty.
 */
internal fun Flow<RelatedContentState>.withoutEmptyItems(): Flow<RelatedContentState> =
    flow { collect(NonEmptyItemsCollector(this)) }
