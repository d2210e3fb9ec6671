/*
 * This test uses EventsStore.ChunksCache directly, with no server. It puts one channel's days out
 * of time order and then puts the first day again with new events. updates() is subscribed before
 * any put, so each emitted channel id is recorded. getChunk returns the chunk whose range holds a
 * date, and null for a date past the kept ranges or for a channel never put.
 */
package com.talnemex.v3.entities.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talnemex.tv.guide.core.data.GuideChunk;
import com.talnemex.tv.guide.core.data.TimeRange;
import com.talnemex.v3.items.EpgEventItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The guide's kept days: a reloaded day replaces the kept one, days stay in time order, each change is announced. */
public class EventsStoreChunksCacheTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static EpgEventItem event(String id, long start) {
        // Each event lasts one second from its start.
        return new EpgEventItem(id, "ch1", id, null, new Date(start), new Date(start + 1000), null, null);
    }

    @Test
    public void aReloadedDayReplacesTheKeptOne() {
        EventsStore.ChunksCache cache = new EventsStore.ChunksCache();
        List<String> updated = new ArrayList<>();
        cache.updates().subscribe(updated::add);
        TimeRange first = new TimeRange(new Date(0), new Date(DAY));
        TimeRange second = new TimeRange(new Date(DAY), new Date(2 * DAY));

        cache.put("ch1", new GuideChunk<>(second, Collections.singletonList(event("b", DAY))));
        // The second day is put first, so getChunks returning [first, second] shows that chunks
        // are ordered by time and not by insertion.
        cache.put("ch1", new GuideChunk<>(first, Collections.singletonList(event("a", 0))));
        assertEquals(Arrays.asList(first, second), Arrays.asList(
                cache.getChunks("ch1").get(0).getRange(), cache.getChunks("ch1").get(1).getRange()));

        cache.put("ch1", new GuideChunk<>(first, Collections.singletonList(event("a2", 0))));
        assertEquals(2, cache.getChunks("ch1").size());
        assertEquals("a2", cache.getChunk("ch1", new Date(500)).getItems().get(0).getId());
        // 2 * DAY is the end of the second range; null here shows that a range's end is not inside
        // it.
        assertNull(cache.getChunk("ch1", new Date(2 * DAY)));
        assertNull(cache.getChunk("ch2", new Date(500)));
        // Three puts give three emissions, and replacing a day counts as one of them.
        assertEquals(Arrays.asList("ch1", "ch1", "ch1"), updated);
    }
}
