package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.utils.Interval
import com.talnemex.v3.dto.BlackoutDto
import rx.Single
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

/**
 * The blackouts of each channel, loaded once per channel from the Api and kept; a failed load is
 * not kept, so the next request tries again.
 */
object BlackoutsCache {

    /** A span when the live stream of a channel is not shown, with the reason to tell the user. */
    data class LiveBlackout(val startAt: Long, val endAt: Long, val message: String?)

    private const val TYPE_LIVE = "live"
    private const val TYPE_CATCHUP = "catchup"

    private val blackouts = ConcurrentHashMap<String, Single<List<BlackoutDto>>>()

    private fun get(channelId: String): Single<List<BlackoutDto>> =
        blackouts[channelId] ?: synchronized(this) {
            blackouts.getOrPut(channelId) {
                Api().getBlackouts(channelId)
                    .doOnError { blackouts.remove(channelId) }
                    .cache()
            }
        }

    /** Spans whose recordings of the channel can't be replayed. */
    @JvmStatic
    fun getCatchupBlackoutIntervals(channelId: String): Single<List<Interval>> =
        get(channelId).map { list ->
            list.filter { it.type == TYPE_CATCHUP }.mapNotNull { dto ->
                val start = parse(dto.startAt)
                val end = parse(dto.endAt)
                if (start != null && end != null) Interval(start, end) else null
            }
        }

    /** Spans when the channel's live stream is not shown. */
    @JvmStatic
    fun getLiveBlackouts(channelId: String): Single<List<LiveBlackout>> =
        get(channelId).map { list ->
            list.filter { it.type == TYPE_LIVE }.mapNotNull { dto ->
                val start = parse(dto.startAt)
                val end = parse(dto.endAt)
                if (start != null && end != null) LiveBlackout(start.time, end.time, dto.message) else null
            }
        }

    private fun parse(value: String?): Date? = value?.let {
        try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it)
        } catch (e: java.text.ParseException) {
            null
        }
    }
}
