package com.talnemex.v3.items

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.Date

class ContentIdentityAndDayTest {

    @Test
    fun deepLinkWithTypeNamesThatContent() {
        assertEquals(ContentIdentity.movie("42"), ContentIdentity.fromDeepLink("movie:42"))
    }

    @Test
    fun deepLinkWithoutKnownTypeIsAChannel() {
        assertEquals(ContentIdentity.channel("7"), ContentIdentity.fromDeepLink("7"))
        assertEquals(ContentIdentity.channel("x:7"), ContentIdentity.fromDeepLink("x:7"))
    }

    @Test
    fun daysRangeWalksEveryDayAcrossMonthEnd() {
        val start = Day.fromTime(Calendar.getInstance().apply { set(2024, Calendar.JANUARY, 30, 15, 0) }.time)
        val days = (start..start.copyWithDaysOffset(3)).toList()
        assertEquals(4, days.size)
        assertEquals(Calendar.FEBRUARY, Calendar.getInstance().apply { time = days.last().startAt }.get(Calendar.MONTH))
    }

    @Test
    fun dayHoldsItsWholeSpan() {
        val now = Date()
        val day = Day.fromTime(now)
        assertTrue(day.startAt <= now && now <= day.endAt)
        assertEquals(day, Day.fromTime(day.endAt))
        assertEquals(day.copyWithDaysOffset(1), Day.fromTime(Date(day.endAt.time + 1)))
    }
}
