package com.talnemex.v3.items

/** An event in a channel's schedule as the channel and event details lists show it. */
typealias ChannelDetailsEventItem = ProgramEventItem
