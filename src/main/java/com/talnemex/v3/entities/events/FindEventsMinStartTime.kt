/*
 * Key function returning an event's start time, which may be null.
 */
package com.talnemex.v3.entities.events

import com.talnemex.v3.items.EpgEventItem
import java.util.Date

internal object FindEventsMinStartTime : (EpgEventItem) -> Date? by {
    it.startAt
}
