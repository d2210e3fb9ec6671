/*
 * Models a calendar day by the midnight that starts it in the device's default time zone, so any
 * two times on one day give equal Day values. The other instants are worked out from that start
 * through Calendar.
 */
package com.talnemex.v3.items

import java.io.Serializable
import java.util.Calendar
import java.util.Date

/**
 * One calendar day in the device's time zone, kept as its start instant.
 */
class Day private constructor(val startAt: Date) : Comparable<Day>, Serializable {

    /**
     * One millisecond before the next day's start. Adding a calendar day keeps days of 23 or 25
     * hours right.
     */
    val endAt: Date
        get() = Date(shifted(1).timeInMillis - 1)

    val middleOfTheDay: Date
        get() = Date((startAt.time + endAt.time) / 2)

    /**
     * Compared with the current clock on each read, so the same Day stops being today after
     * midnight.
     */
    val today: Boolean
        get() = this == fromTime(Date())

    val isToday: Boolean
        get() = today

    fun copyWithDaysOffset(days: Int): Day = Day(shifted(days).time)

    operator fun rangeTo(other: Day): DaysRange = DaysRange.create(this, other)

    private fun shifted(days: Int): Calendar =
        Calendar.getInstance().apply { time = startAt; add(Calendar.DAY_OF_MONTH, days) }

    override fun compareTo(other: Day) = startAt.compareTo(other.startAt)

    override fun equals(other: Any?) = other is Day && other.startAt == startAt

    override fun hashCode() = startAt.hashCode()

    override fun toString() = "Day($startAt)"

    companion object {
        /**
         * Zeroes hour, minute, second and millisecond: 14:35 on a day gives 00:00:00.000 of that
         * day.
         */
        @JvmStatic
        fun fromTime(time: Date): Day = Day(Calendar.getInstance().apply {
            this.time = time
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time)

        @JvmStatic
        fun fromDate(date: Date): Day = fromTime(date)
    }
}
