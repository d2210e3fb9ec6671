package com.talnemex.cache

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import rx.Single

class LastLoadedItemCacheTest {

    private class CountingCache(var fail: Boolean = false) : LastLoadedItemCache<String, String>() {
        val loads = mutableListOf<String>()
        override fun load(id: String): Single<String> = Single.defer {
            loads += id
            if (fail) Single.error(RuntimeException("load failed")) else Single.just("item $id")
        }
    }

    @Test
    fun sameIdIsServedFromMemory() {
        val cache = CountingCache()
        assertEquals("item a", cache["a"].toBlocking().value())
        assertEquals("item a", cache["a"].toBlocking().value())
        assertEquals(listOf("a"), cache.loads)
    }

    @Test
    fun anotherIdReplacesTheKeptItem() {
        val cache = CountingCache()
        cache["a"].toBlocking().value()
        cache["b"].toBlocking().value()
        assertNull(cache.getIfCached("a"))
        cache["a"].toBlocking().value()
        assertEquals(listOf("a", "b", "a"), cache.loads)
    }

    @Test
    fun failedLoadIsNotKept() {
        val cache = CountingCache(fail = true)
        runCatching { cache["a"].toBlocking().value() }
        assertNull(cache.getIfCached("a"))
        cache.fail = false
        assertEquals("item a", cache["a"].toBlocking().value())
        assertEquals(listOf("a", "a"), cache.loads)
    }

    @Test
    fun invalidateForcesReload() {
        val cache = CountingCache()
        cache["a"].toBlocking().value()
        cache.invalidate()
        cache["a"].toBlocking().value()
        assertEquals(listOf("a", "a"), cache.loads)
    }
}
