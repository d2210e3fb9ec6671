package com.talnemex.smartphone.features.related

import com.talnemex.smartphone.screens.player.online.OnlinePlayerItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart

/**
 * Channels flow: load channels, start from the current channel's index and follow index updates,
 * fetch related channels for each index, then emit them together with the title.
 */
fun RelatedContentFlow.relatedChannelsFlow(channel: OnlinePlayerItem.ChannelEntry): Flow<RelatedContentState> = flow {
    // A new channel list cancels the pending index and fetch. onStart seeds the current channel's
    // index, and distinctUntilChanged skips refetching an unchanged index.
    channelsFlow()
        .flatMapLatest { items ->
            selectedIndexChannel.asFlow()
                .onStart { emitChannelIndex(items, channel) }
                .distinctUntilChanged()
                .flatMapLatest { index -> fetchChannelsFrom(items, index) }
        }
        .collect(ChannelsTitleCollector(this))
}
