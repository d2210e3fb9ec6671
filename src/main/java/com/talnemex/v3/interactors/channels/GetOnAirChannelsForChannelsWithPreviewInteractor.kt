/*
 * Maps each chunk from GetOnAirChannelsInteractor by wrapping every channel in
 * OnAirSelectableChannelItem. The next-chunk params and the possible total count are copied over
 * unchanged, so paging works as it does for the wrapped interactor.
 */
package com.talnemex.v3.interactors.channels

import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.v3.items.OnAirSelectableChannelItem
import com.talnemex.v3.items.params.ChannelsParams
import com.talnemex.incremental.list.interfaces.GetChunkInteractor

class GetOnAirChannelsForChannelsWithPreviewInteractor : GetChunkInteractor<ChannelsParams, OnAirSelectableChannelItem> {
    private val channelsInteractor = GetOnAirChannelsInteractor()

    override fun interact(params: ChannelsParams) =
            channelsInteractor.interact(params).map { chunk ->
                ItemsChunk(chunk.items.map { OnAirSelectableChannelItem(it) }, chunk.nextChunkParams, chunk.possibleTotalCount)
            }
}
