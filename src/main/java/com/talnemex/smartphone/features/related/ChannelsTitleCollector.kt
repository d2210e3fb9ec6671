/*
 * Wraps each emitted list of on-air channels in an Items state with a localized channels title,
 * then forwards that state to the delegate collector.
 */
package com.talnemex.smartphone.features.related

import com.talnemex.app.TvApplication
import com.talnemex.smartphone.R
import com.talnemex.v3.items.OnAirChannelItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits channels with title when collecting.
 */
internal class ChannelsTitleCollector(
    private val delegate: FlowCollector<RelatedContentState>
) : FlowCollector<List<OnAirChannelItem>> {
    override suspend fun emit(value: List<OnAirChannelItem>) {
        // The title is read from resources on every emission, not once at construction.
        val title = TvApplication.instance.getString(R.string.channels)
        delegate.emit(RelatedContentState.Items(value, title))
    }
}
