/*
 * Serves guide programs from the EventsStore cache and fills uncovered time with placeholder
 * events. getPrograms pads every cached chunk of one channel. getProgramsForChannels takes each
 * channel's chunk at the middle of the requested range and can ask the loader for channels the
 * cache does not cover. Cache updates reach postPrograms on the main thread, one channel id at a
 * time.
 */
package com.talnemex.leanback.guide

import android.os.Handler
import android.os.Looper
import com.talnemex.epg.EpgProgramLoader
import com.talnemex.kotlin.extensions.rx.subscribeOnNext
import com.talnemex.tv.guide.core.data.GuideChunk
import com.talnemex.tv.guide.core.data.TimeRange
import com.talnemex.epg.items.EpgProgramItem
import com.talnemex.utils.GuideSettings
import com.talnemex.v3.entities.events.EventUtils
import com.talnemex.v3.entities.events.EventsStore
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.EpgEventItem
import java.util.Date

class GuideProgramManager : EpgProgramLoader() {
    private val mainHandler = Handler(Looper.getMainLooper())

    private val windowMs = 14400000L // 4 hours
    /**
     * Both bounds are computed once, from pastDays before today to futureDays after, and stay
     * fixed for the object's life.
     */
    private val windowStart = Day.current.dayOf(Date()).shift(-GuideSettings.instance.pastDays).startOfDay()
    private val windowEnd = Day.current.dayOf(Date()).shift(GuideSettings.instance.futureDays).endOfDay()

    init {
        // Posting to the main looper runs postPrograms on the UI thread whatever thread the cache
        // emits on.
        EventsStore.repository.cache.updates()
            .subscribeOnNext { channelId ->
                mainHandler.post { postPrograms(listOf(channelId)) }
            }
    }

    /**
     * Splits from..to into back-to-back events of at most windowMs, with the remainder in the last
     * one. For example, 10 hours gives 4, 4 and 2 hours. It returns an empty list when to is not
     * after from.
     */
    private fun buildPlaceholders(from: Date, to: Date, channelId: String): List<EpgEventItem> {
        val result = mutableListOf<EpgEventItem>()
        if (to > from) {
            var current = from.time
            while (current < to.time) {
                val duration = windowMs.takeIf { to.time - current >= windowMs } ?: (to.time - current)
                result.add(EpgEventItem.create(Date(current), Date(current + duration), channelId))
                current += duration
            }
        }
        return result
    }

    /**
     * Pads a chunk from its start to the first event and from the last event to its end. With no
     * events, firstStart falls back to from, so before is empty and after is skipped; an empty
     * chunk yields nothing.
     */
    private fun getEventsWithPlaceholders(channelId: String, chunk: GuideChunk<EpgEventItem>): List<EpgEventItem> {
        val from = chunk.range.start
        val to = chunk.range.end
        val events = chunk.items
        val firstStart = EventUtils.firstStart(events) ?: from
        val lastEnd = EventUtils.lastEnd(events) ?: to

        val before = if (from < firstStart) {
            buildPlaceholders(from, minOf(firstStart, to), channelId)
        } else {
            emptyList()
        }

        val after = if (lastEnd < to && events.isNotEmpty()) {
            buildPlaceholders(maxOf(lastEnd, from), to, channelId)
        } else {
            emptyList()
        }

        return before + events + after
    }

    private fun loadChannelPrograms(channelId: String): List<EpgEventItem> {
        val result = mutableListOf<EpgEventItem>()
        EventsStore.repository.cache.getChunks(channelId).forEach { chunk ->
            result.addAll(getEventsWithPlaceholders(channelId, chunk))
        }
        return result
    }

    /**
     * Returns null when nothing is cached at from. An empty chunk becomes placeholders over
     * start..end, which here is the day window.
     */
    private fun getChunkOrPlaceholder(channelId: String, from: Date, start: Long, end: Long): GuideChunk<EpgEventItem>? {
        val chunk = EventsStore.repository.cache.getChunk(channelId, from)
        val events = chunk?.items
        return if (events?.isEmpty() == true) {
            val startDate = Date(start)
            val endDate = Date(end)
            GuideChunk(TimeRange(startDate, endDate), buildPlaceholders(startDate, endDate, channelId))
        } else {
            chunk
        }
    }

    private fun toProgramItem(event: EpgEventItem) = EpgProgramItem(
        id = event.id,
        start = event.start,
        end = event.end,
        name = event.name,
        channelId = event.channelId,
        description = event.description,
        iconUrl = event.image,
        url = event.iconUrl,
        entity = event
    )

    override fun getPrograms(channelId: String): List<EpgProgramItem> {
        return loadChannelPrograms(channelId).map { toProgramItem(it) }
    }

    override fun getProgramsForChannels(channelIds: List<String>, start: Long, end: Long, shouldFetch: Boolean): Map<String, List<EpgProgramItem>> {
        val center = Date((start + end) / 2)
        val pair = channelIds.map { it to getChunkOrPlaceholder(it, center, windowStart.time, windowEnd.time) }

        // A channel is fetched when its chunk is null or does not hold both start and end. A
        // placeholder chunk spans the whole window, so it does not trigger a fetch. The result is
        // built from the current cache without waiting.
        if (shouldFetch) {
            pair
                .filter { (_, chunk) -> chunk?.range?.contains(start) != true || chunk?.range?.contains(end) != true }
                .map { (channelId, _) -> channelId }
                .takeIf { missedChannels -> missedChannels.isNotEmpty() }
                ?.let { missedChannels -> EventsStore.repository.loader.requestChunks(missedChannels, center) }
        }

        // A null chunk gives an empty list, so every requested id is in the map.
        return pair.map { (channelId, chunk) ->
            channelId to (chunk?.items?.let { events -> events.map { toProgramItem(it) } } ?: emptyList())
        }.toMap()
    }
}
