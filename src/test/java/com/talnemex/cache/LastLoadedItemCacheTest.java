/*
 * Checks a cache that keeps a single item loaded by id. A subclass records every run of its load,
 * so each test can tell a memory hit from a reload after another id, a failed load or invalidate.
 */
package com.talnemex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import rx.Single;

public class LastLoadedItemCacheTest {

    private static class CountingCache extends LastLoadedItemCache<String, String> {
        final List<String> loads = new ArrayList<>();
        boolean fail;

        @Override
        protected Single<String> load(String id) {
            // The defer records the id and reads the fail flag only when the returned Single is
            // subscribed, so loads grows once for each load the cache actually runs, not for each
            // call of load.
            return Single.defer(() -> {
                loads.add(id);
                return fail ? Single.<String>error(new RuntimeException("load failed")) : Single.just("item " + id);
            });
        }
    }

    @Test
    public void sameIdIsServedFromMemory() {
        CountingCache cache = new CountingCache();
        assertEquals("item a", cache.get("a").toBlocking().value());
        assertEquals("item a", cache.get("a").toBlocking().value());
        // A single entry shows that the second get never reached load.
        assertEquals(Arrays.asList("a"), cache.loads);
    }

    @Test
    public void anotherIdReplacesTheKeptItem() {
        CountingCache cache = new CountingCache();
        cache.get("a").toBlocking().value();
        cache.get("b").toBlocking().value();
        // Loading b has pushed a out, so only the latest id is kept.
        assertNull(cache.getIfCached("a"));
        cache.get("a").toBlocking().value();
        // After b, a is loaded again, which gives the order a, b, a.
        assertEquals(Arrays.asList("a", "b", "a"), cache.loads);
    }

    @Test
    public void failedLoadIsNotKept() {
        CountingCache cache = new CountingCache();
        cache.fail = true;
        try {
            cache.get("a").toBlocking().value();
        } catch (RuntimeException expected) {
            // the load fails
        }
        // The error is not stored, so a later get for the same id loads again.
        assertNull(cache.getIfCached("a"));
        cache.fail = false;
        assertEquals("item a", cache.get("a").toBlocking().value());
        // Two entries: the failed load and the retry that succeeds.
        assertEquals(Arrays.asList("a", "a"), cache.loads);
    }

    @Test
    public void invalidateForcesReload() {
        CountingCache cache = new CountingCache();
        cache.get("a").toBlocking().value();
        cache.invalidate();
        cache.get("a").toBlocking().value();
        // After invalidate, the same id loads a second time instead of being served from memory.
        assertEquals(Arrays.asList("a", "a"), cache.loads);
    }
}
