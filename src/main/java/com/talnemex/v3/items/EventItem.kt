package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import java.util.Date

/** A program event whose [type] depends on the time it is looked at. */
interface EventItem : WithId, WithContentIdentity {
    val type: EventType

    fun withCurrentTime(now: Date): EventItem
}
