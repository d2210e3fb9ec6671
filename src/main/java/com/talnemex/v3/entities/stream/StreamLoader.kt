package com.talnemex.v3.entities.stream

import com.talnemex.api.Api
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamHeartbeat
import com.talnemex.v3.items.StreamItem
import rx.Single
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/** Loads a content's stream from the backend; the last stream of each content is kept until clearCache. */
class StreamLoader {

    fun load(content: PlayableContent): Single<StreamItem> =
        cache[content.id]?.let { Single.just(it) }
            ?: loadByContentNoCache(content).doOnSuccess { cache[content.id] = it }

    fun loadByContentNoCache(content: PlayableContent, isChromecast: Boolean = false): Single<StreamItem> =
        Api().getStream(content, isChromecast).map {
            StreamItem(it.url, it.startPosition, drm = it.drm, ads = it.ads, protocol = it.protocol, drmType = it.drmType,
                heartbeat = it.heartbeat?.let { h -> StreamHeartbeat(h.url, TimeUnit.SECONDS.toMillis(h.interval)) })
        }

    companion object {
        private val cache = ConcurrentHashMap<String, StreamItem>()

        /** The next load asks the backend again (e.g. after a playback error, when a URL may have expired). */
        fun clearCache() = cache.clear()
    }
}
