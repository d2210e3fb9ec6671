/*
 * Serves a channel's programmes between two dates by walking the days in order. Each day takes the
 * cached chunk covering its middle, or else loads it through the loader, and the days' events are
 * joined into one list. Loaded chunks go into one shared cache, which keeps each channel's chunks
 * sorted by start and announces the channel on every store.
 */
package com.talnemex.v3.entities.events

import com.talnemex.api.Api
import com.talnemex.tv.guide.core.data.GuideChunk
import com.talnemex.tv.guide.core.data.TimeRange
import com.talnemex.utils.Log
import com.talnemex.v3.entities.RegionUidCache
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.EpgEventItem
import com.talnemex.v3.items.RawEventItem
import rx.Observable
import rx.Single
import rx.subjects.PublishSubject
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/** The guide's programmes, loaded a channel's day at a time and kept per channel. */
object EventsStore {
    /**
     * The cache and the loader share one chunk cache, so what loadChunk stores is what getEvents
     * and getChunk read next.
     */
    val repository = EventsRepository()

    /** The events of the days from start to end, loaded (and kept) where not held yet. */
    fun getEvents(channelId: String, start: Date, end: Date): Single<List<EpgEventItem>> =
        Observable.from((Day.fromTime(start)..Day.fromTime(end)).toList())
            .concatMap { day ->
                (repository.cache.getChunk(channelId, day.middleOfTheDay)?.let { Single.just(it) }
                    ?: repository.loader.loadChunk(channelId, day)).toObservable()
            }
            .flatMapIterable { it.items }
            .toList()
            .toSingle()

    class EventsRepository {
        val cache = ChunksCache()
        val loader = ChunksLoader(cache)
    }

    class ChunksCache {
        /**
         * Per channel id, the chunks sorted by range start, at most one per range.
         */
        private val chunks = ConcurrentHashMap<String, List<GuideChunk<EpgEventItem>>>()
        private val updated = PublishSubject.create<String>()

        /** The id of each channel whose programmes changed. */
        fun updates(): Observable<String> = updated.asObservable()

        fun getChunks(channelId: String): List<GuideChunk<EpgEventItem>> = chunks[channelId].orEmpty()

        /**
         * Takes the first chunk, by start, whose range holds the time; getEvents passes a day's
         * middle, so a chunk spanning that day matches.
         */
        fun getChunk(channelId: String, time: Date): GuideChunk<EpgEventItem>? =
            getChunks(channelId).firstOrNull { time.time in it.range }

        fun put(channelId: String, chunk: GuideChunk<EpgEventItem>) {
            // compute runs atomically per key, so two stores for one channel keep both chunks. A
            // chunk with the same range is replaced: [day1, day2] plus a new day1 gives [day1',
            // day2].
            chunks.compute(channelId) { _, old ->
                (old.orEmpty().filter { it.range != chunk.range } + chunk).sortedBy { it.range.start }
            }
            updated.onNext(channelId)
        }
    }

    class ChunksLoader(private val cache: ChunksCache) {
        private val api = Api()

        /** Loads the day around center for each channel; cache.updates() tells when each arrives. */
        fun requestChunks(channelIds: List<String>, center: Date) {
            val day = Day.fromTime(center)
            // Each channel loads on its own; a failure is only logged, and the result is used only
            // through the cache.
            channelIds.forEach { channelId ->
                loadChunk(channelId, day).subscribe({}, { Log.e(this, "events of $channelId not loaded", it) })
            }
        }

        /**
         * Always asks the API. The chunk spans the whole day with its events sorted by start, and
         * it is stored only on success, before the caller receives it.
         */
        fun loadChunk(channelId: String, day: Day): Single<GuideChunk<EpgEventItem>> =
            RegionUidCache.get()
                .flatMap { regionUid -> api.getShortEventsByDay(channelId, day.middleOfTheDay, regionUid) }
                .map { events ->
                    GuideChunk(TimeRange(day.startAt, day.endAt),
                        events.map { EpgEventItem.fromRaw(RawEventItem.fromDto(it, emptyList())) }.sortedBy { it.start })
                }
                .doOnSuccess { cache.put(channelId, it) }
    }
}
