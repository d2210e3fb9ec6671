package com.talnemex.tv.guide.core.data

import java.util.Date

/** A span of time, start inclusive, end exclusive. */
data class TimeRange(val start: Date, val end: Date) {
    operator fun contains(time: Long) = time >= start.time && time < end.time
}
