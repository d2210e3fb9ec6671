package com.talnemex.v3.items

import com.talnemex.difflist.Diffable

/** A channel of the channels list with what is on air on it, and whether it is the channel picked. */
data class OnAirSelectableChannelItem(val channelItem: OnAirChannelItem, val selected: Boolean = false) : Diffable {
    override val id: String get() = channelItem.id
}
