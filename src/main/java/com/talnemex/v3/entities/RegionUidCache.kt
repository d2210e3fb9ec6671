/*
 * Wraps the regionInfo request, mapped to its regionUid, in an RxSingleCache with a one-hour
 * timeout.
 */
package com.talnemex.v3.entities

import com.talnemex.api.Api
import com.talnemex.utils.RxSingleCache

import java.util.concurrent.TimeUnit

import rx.Single

object RegionUidCache {
    private val cache = RxSingleCache(
            timeout = TimeUnit.HOURS.toMillis(1)
    ) { Api().regionInfo.map { it.regionUid } }

    fun get(): Single<String> = cache.get()
}
