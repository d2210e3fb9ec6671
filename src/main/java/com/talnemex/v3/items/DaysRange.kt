/*
 * An inclusive range of Day values that can be iterated one day at a time; create orders its two
 * ends, so create(5, 3) gives 3..5.
 */
package com.talnemex.v3.items

import kotlin.ranges.ClosedRange

class DaysRange private constructor(
        override val start: Day,
        override val endInclusive: Day
) : ClosedRange<Day>, Iterable<Day> {

    private class DaysIterator(val range: DaysRange) : Iterator<Day> {

        var next: Day? = range.start

        override fun hasNext() = next != null

        override fun next(): Day {
            // The following day is computed ahead of time: for 3..5 the iterator yields 3, 4 and
            // 5, then candidate 6 fails contains and hasNext turns false.
            val toReturn: Day = next ?: throw NoSuchElementException()
            val newNext = toReturn.copyWithDaysOffset(1)
            next = if (range.contains(newNext)) newNext else null
            return toReturn
        }
    }


    override fun iterator(): Iterator<Day> = DaysIterator(this)

    companion object {
        fun create(from: Day, to: Day) =
                DaysRange(minOf(from, to), maxOf(from, to))
    }
}
