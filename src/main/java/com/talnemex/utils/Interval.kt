package com.talnemex.utils

import java.io.Serializable
import java.util.Date

/** A span of time from startAt (inclusive) to endAt (exclusive), such as a catch-up blackout. */
data class Interval(val startAt: Date, val endAt: Date) : Serializable {
    fun overlaps(start: Date, end: Date): Boolean = start.before(endAt) && end.after(startAt)
}
