package com.talnemex.smartphone.features.related

import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.v3.items.OnAirChannelItem
import kotlinx.coroutines.flow.Flow

/**
 * Fetch channels related to the given index from repository.
 */
internal fun RelatedContentFlow.fetchChannelsFrom(items: List<OnAirChannelItem>, index: Int): Flow<List<OnAirChannelItem>> =
    repository.fetchRelated(items, index).toFlow()
