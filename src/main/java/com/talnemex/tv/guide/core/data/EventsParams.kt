package com.talnemex.tv.guide.core.data

import java.util.Date

/** Asks for a channel's events that end after [endsAfter] and start before [startsBefore]. */
data class EventsParams(val endsAfter: Date, val startsBefore: Date, val channelId: String)
