package com.talnemex.tv.guide.core.data

/** The events loaded for one channel over [interval]. */
data class IntervalWithEvents<TEvent>(val interval: Interval, val events: List<TEvent>) {
    fun isIntersectWith(other: IntervalWithEvents<*>) = interval.isIntersectWith(other.interval)
}
