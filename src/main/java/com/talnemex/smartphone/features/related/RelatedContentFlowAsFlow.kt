package com.talnemex.smartphone.features.related

import com.talnemex.smartphone.screens.player.online.OnlinePlayerItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

/**
 * Related content for one item:
 * - on start → Empty;
 * - load related content for the item;
 * - errors are swallowed;
 * - Items with an empty list → Empty.
 */
fun RelatedContentFlow.relatedContentFlow(item: OnlinePlayerItem): Flow<RelatedContentState> =
    loadRelated(item)
        .catch { handleLoadError(it) }
        .withoutEmptyItems()
        .onStart { emitEmptyAtStart() }
