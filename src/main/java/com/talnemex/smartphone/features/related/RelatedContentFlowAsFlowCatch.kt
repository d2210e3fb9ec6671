package com.talnemex.smartphone.features.related

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf

/**
 * Swallows a loading error; the flow of Empty built here is never emitted.
 */
internal fun FlowCollector<RelatedContentState>.handleLoadError(error: Throwable) {
    // Completing without re-throwing ends the flow quietly, so collectors never see the error.
    flowOf(RelatedContentState.Empty)
}
