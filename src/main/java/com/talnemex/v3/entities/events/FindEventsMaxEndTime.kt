/*
 * Key function returning an event's end time, which may be null.
 */
package com.talnemex.v3.entities.events

import com.talnemex.v3.items.EpgEventItem
import java.util.Date

internal object FindEventsMaxEndTime : (EpgEventItem) -> Date? by {
    it.endAt
}
