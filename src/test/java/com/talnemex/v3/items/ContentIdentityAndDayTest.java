/*
 * Tests ContentIdentity.fromDeepLink and the ranges and bounds of Day. A known type prefix before
 * a colon picks the content type; otherwise the whole link becomes a channel id. Day covers a
 * whole local day and steps by copyWithDaysOffset.
 */
package com.talnemex.v3.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.junit.Test;

public class ContentIdentityAndDayTest {

    @Test
    public void deepLinkWithTypeNamesThatContent() {
        assertEquals(ContentIdentity.movie("42"), ContentIdentity.fromDeepLink("movie:42"));
    }

    @Test
    public void deepLinkWithoutKnownTypeIsAChannel() {
        assertEquals(ContentIdentity.channel("7"), ContentIdentity.fromDeepLink("7"));
        // The unknown prefix x is kept as part of the channel id.
        assertEquals(ContentIdentity.channel("x:7"), ContentIdentity.fromDeepLink("x:7"));
    }

    @Test
    public void daysRangeWalksEveryDayAcrossMonthEnd() {
        Calendar calendar = Calendar.getInstance();
        // set leaves seconds and milliseconds as they were; the afternoon hour keeps the time well
        // inside the day.
        calendar.set(2024, Calendar.JANUARY, 30, 15, 0);
        Day start = Day.fromTime(calendar.getTime());
        List<Day> days = new ArrayList<>();
        // rangeTo includes both ends, so the start plus three offsets gives four days.
        for (Day day : start.rangeTo(start.copyWithDaysOffset(3))) {
            days.add(day);
        }
        assertEquals(4, days.size());
        calendar.setTime(days.get(3).getStartAt());
        assertEquals(Calendar.FEBRUARY, calendar.get(Calendar.MONTH));
        // Day 30 steps through 31 and then the next month's days 1 and 2, so the month rolls over.
        assertEquals(2, calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void dayHoldsItsWholeSpan() {
        Date now = new Date();
        Day day = Day.fromTime(now);
        assertTrue(!day.getStartAt().after(now) && !now.after(day.getEndAt()));
        // The end is the day's last millisecond: it maps back to the same day, and one millisecond
        // later falls in the next day.
        assertEquals(day, Day.fromTime(day.getEndAt()));
        assertEquals(day.copyWithDaysOffset(1), Day.fromTime(new Date(day.getEndAt().getTime() + 1)));
    }
}
