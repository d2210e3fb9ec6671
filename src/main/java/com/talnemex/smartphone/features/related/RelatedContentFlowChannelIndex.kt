package com.talnemex.smartphone.features.related

import com.talnemex.smartphone.screens.player.online.OnlinePlayerItem
import com.talnemex.v3.items.OnAirChannelItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * Find index of the current channel in the loaded list, or 0 if it is not there.
 */
internal suspend fun FlowCollector<Int>.emitChannelIndex(items: List<OnAirChannelItem>, channel: OnlinePlayerItem.ChannelEntry) {
    val index = items.indexOfFirst { it.id == channel.channel.id }
    // indexOfFirst gives -1 when no id matches or the list is empty; fall back to 0.
    emit(if (index >= 0) index else 0)
}
