/*
 * Tests RawEventItem.fromDto: UTC times parse to epoch milliseconds, and a catch-up blackout
 * counts only when an interval overlaps the event. event runs from one to two hours after the
 * epoch.
 */
package com.talnemex.v3.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnemex.utils.Interval;
import com.talnemex.v3.dto.ProgramEventDto;
import java.util.Collections;
import java.util.Date;
import org.junit.Test;

public class RawEventItemTest {

    private static final long HOUR = 3_600_000L;

    private static ProgramEventDto event() {
        return new ProgramEventDto("e1", "c1", null, "News", "1970-01-01T01:00:00Z", "1970-01-01T02:00:00Z", null, null);
    }

    @Test
    public void readsUtcTimesAndBlackoutOverlap() {
        // The blackout from 2h to 3h only touches the event's end at 2h, so it does not black out
        // catch-up.
        RawEventItem clear = RawEventItem.Companion.fromDto(event(),
                Collections.singletonList(new Interval(new Date(2 * HOUR), new Date(3 * HOUR))));
        assertEquals(HOUR, clear.getStartAt().getTime());
        assertEquals(2 * HOUR, clear.getEndAt().getTime());
        assertFalse(clear.getCatchupBlackedOut());

        // Starting at 1.5h, inside the event, this blackout overlaps it.
        RawEventItem blocked = RawEventItem.Companion.fromDto(event(),
                Collections.singletonList(new Interval(new Date(HOUR + HOUR / 2), new Date(3 * HOUR))));
        assertTrue(blocked.getCatchupBlackedOut());
    }
}
