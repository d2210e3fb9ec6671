package com.talnemex.cache

import com.talnemex.api.ApiStatus
import com.talnemex.api.ApiUser
import com.talnemex.v3.dto.WatchProgressDto
import com.talnemex.v3.entities.utils.WatchCompletedEvent
import rx.Observable
import rx.Single
import java.util.concurrent.ConcurrentHashMap

/**
 * Watch progress (percent watched) of episodes and movies by id. Ids asked for once are answered
 * from memory; a finished watch drops what is kept, and observers get fresh progress. Signed out,
 * an id not kept counts as unwatched.
 */
object WatchProgressCache {

    private val progresses = ConcurrentHashMap<String, Int>()

    /** Progress by id for the given ids, again after every finished watch. */
    @JvmStatic
    fun observeProgresses(ids: List<String>): Observable<Map<String, Int>> =
        WatchCompletedEvent.observe()
            .doOnNext { invalidate() }
            .map { Unit }
            .startWith(Unit)
            .switchMap { getProgresses(ids).toObservable() }

    @JvmStatic
    fun getProgresses(ids: List<String>): Single<Map<String, Int>> {
        // Signed out, there is no progress to ask the server for: nothing is loaded or kept.
        val missing = if (ApiStatus.instance.isLoggedIn()) ids.filterNot { progresses.containsKey(it) } else emptyList()
        val load = if (missing.isEmpty()) {
            Single.just(Unit)
        } else {
            ApiUser().watchProgress(missing).map { list ->
                missing.forEach { progresses[it] = 0 }
                list.forEach { progresses[it.resourceId] = percents(it) }
            }
        }
        return load.map { ids.associateWith { progresses[it] ?: 0 } }
    }

    @JvmStatic
    fun invalidate() = progresses.clear()

    private fun percents(dto: WatchProgressDto): Int =
        if (dto.duration > 0) (dto.progress.toLong() * 100 / dto.duration).toInt().coerceIn(0, 100) else 0
}
