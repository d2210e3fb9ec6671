package com.talnemex.smartphone.features.related

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Handles a loading error by emitting the Empty state to collectors.
 */
internal suspend fun FlowCollector<RelatedContentState>.handleLoadError(error: Throwable) {
    // Emitting Empty replaces any earlier items, so collectors see that loading failed.
    emitAll(flowOf(RelatedContentState.Empty))
}
