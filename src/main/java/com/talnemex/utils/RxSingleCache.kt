package com.talnemex.utils

import rx.Single

/**
 * Keeps the result of [getter] for [timeout] ms and shares one load among concurrent callers; a
 * failed load is not kept. With [autoUpdate], an expired value is still answered at once while a
 * reload runs for the next callers.
 */
class RxSingleCache<T>(
    private val autoUpdate: Boolean = false,
    private val timeout: Long = Long.MAX_VALUE,
    private val getter: () -> Single<T>
) {
    private var value: T? = null
    private var hasValue = false
    private var loadedAt = 0L
    private var loading: Single<T>? = null

    @Suppress("UNCHECKED_CAST")
    fun get(): Single<T> = Single.defer {
        synchronized(this) {
            val fresh = hasValue && System.currentTimeMillis() - loadedAt < timeout
            when {
                fresh -> Single.just(value as T)
                hasValue && autoUpdate -> {
                    load().subscribe({}, {})
                    Single.just(value as T)
                }
                else -> load()
            }
        }
    }

    private fun load(): Single<T> = synchronized(this) {
        loading ?: getter()
            .doOnSuccess {
                synchronized(this) {
                    value = it
                    hasValue = true
                    loadedAt = System.currentTimeMillis()
                    loading = null
                }
            }
            .doOnError { synchronized(this) { loading = null } }
            .toObservable().replay(1).autoConnect().toSingle()
            .also { loading = it }
    }
}
