/*
 * Gives collectors an Empty state before any loaded related content arrives.
 */
package com.talnemex.smartphone.features.related

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits Empty on start.
 */
internal suspend fun FlowCollector<RelatedContentState>.emitEmptyAtStart() {
    emit(RelatedContentState.Empty)
}
