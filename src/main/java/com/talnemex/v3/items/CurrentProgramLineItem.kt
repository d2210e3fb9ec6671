package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/**
 * A channel's line of what is on air now: [id] is the channel id, [event] the event on air (null
 * until the schedule is loaded).
 */
data class CurrentProgramLineItem(
    override val id: String,
    val channelItem: ShortChannelItem?,
    val event: RawEventItem?
) : WithId
