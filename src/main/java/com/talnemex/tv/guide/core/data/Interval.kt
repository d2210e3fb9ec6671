package com.talnemex.tv.guide.core.data

/** A span of time in milliseconds, start inclusive, end exclusive. */
data class Interval(val start: Long, val end: Long) {
    fun containsTime(time: Long) = time >= start && time < end

    fun isIntersectWith(other: Interval) = start < other.end && other.start < end
}
