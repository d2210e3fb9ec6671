package com.talnemex.cache

import rx.Single

/**
 * Keeps the last loaded item only: a request for the same id is answered from memory, a request
 * for another id loads it and replaces the kept one. A failed load is not kept.
 */
abstract class LastLoadedItemCache<T, Id> {

    private class Entry<T, Id>(val id: Id, val single: Single<T>)

    @Volatile
    private var entry: Entry<T, Id>? = null

    protected abstract fun load(id: Id): Single<T>

    operator fun get(id: Id): Single<T> = getIfCached(id) ?: synchronized(this) {
        getIfCached(id) ?: load(id)
            .doOnError { invalidate(id) }
            .cache()
            .also { entry = Entry(id, it) }
    }

    /** The kept item if it was loaded for this id, else null; loads nothing. */
    fun getIfCached(id: Id): Single<T>? = entry?.takeIf { it.id == id }?.single

    /** The kept item, whatever its id. */
    fun getCached(): Single<T>? = entry?.single

    /** Keeps an item loaded elsewhere as the last one. */
    fun putCache(id: Id, item: T) {
        entry = Entry(id, Single.just(item))
    }

    fun invalidate() {
        entry = null
    }

    private fun invalidate(id: Id) = synchronized(this) {
        if (entry?.id == id) entry = null
    }
}
