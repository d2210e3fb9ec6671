package com.talnemex.v3.interactors.channels

import com.talnemex.v3.items.OnAirSelectableChannelItem
import com.talnemex.v3.items.params.ChannelsParams
import common.list.paging.items.interactors.ChunkInteractor

class GetOnAirChannelsForChannelsWithPreviewInteractor : ChunkInteractor<ChannelsParams, OnAirSelectableChannelItem> {
    private val channelsInteractor = GetOnAirChannelsInteractor()

    /**
     * Wraps every item of each emitted chunk in OnAirSelectableChannelItem; one
     * GetOnAirChannelsInteractor instance serves all calls.
     */
    override fun interact(params: ChannelsParams) =
            channelsInteractor.interact(params).map { chunk ->
                chunk.mapItems { OnAirSelectableChannelItem(it) }
            }
}
