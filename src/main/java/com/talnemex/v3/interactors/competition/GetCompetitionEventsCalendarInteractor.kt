/*
 * Builds the calendar of a competition's events. It loads the competition's channels, then asks
 * EventsManager for each channel's program events over a time window. The window is the
 * competition's dates, narrowed around the NTP-based current time when a DaysLimit is given. The
 * per-channel results are merged, deduplicated, sorted by start time and kept only if they belong
 * to this competition. They are then wrapped with calendar info built from the same channels, and
 * the result is null when no events remain.
 */
package com.talnemex.v3.interactors.competition

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.interactors.favorites.GetChannelsByIdsInteractor
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.CompetitionEventsCalendarItem
import com.talnemex.v3.items.CompetitionInfo
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.PaginatedByIdsParams
import rx.Single
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Passing a null daysLimit makes every channel load the competition's full date range.
 */
class GetCompetitionEventsCalendarInteractor(
    private val daysLimit: DaysLimit? = null
): SingleInteractor<CompetitionEventsCalendarItem?, CompetitionInfo> {
    private val ntp = Ntp.getInstance(TvApplication.getInstance())

    private fun loadMatchesCalendarEvents(
        competition: CompetitionInfo,
        channels: List<ShortChannelItem>
    ): Single<List<ProgramEventItem>> {
        // One Single per channel is built, and the current time is read again for each channel.
        val singles = channels.map { channel ->
            val now = Date(ntp.currentTimeMillis)
            // Interval is clamped to the competition bounds and, if set, to the days limit around now
            val eventsFrom: Date = daysLimit?.let {
                // Anchoring at the earlier of end and now keeps the window inside finished
                // competitions: with an end on day 30, now on day 40 and a backward value of 3,
                // the window starts on day 27.
                val min = min(competition.endAt.time, now.time)
                maxOf(Date(min - TimeUnit.DAYS.toMillis(it.backward.toLong())), competition.startAt)
            } ?: competition.startAt
            val eventsTo: Date = daysLimit?.let {
                // For the same case, max(start, now) is day 40; adding 5 forward days gives day
                // 45, which is then clamped down to the end on day 30.
                val max = max(competition.startAt.time, now.time)
                minOf(Date(max + TimeUnit.DAYS.toMillis(it.forward.toLong())), competition.endAt)
            } ?: competition.endAt
            EventsManager
                .getOrLoadEventsByInterval(
                    channel.id,
                    eventsFrom,
                    eventsTo
                )
                .map { rawEvents -> rawEvents.map { event -> ProgramEventItem.fromRaw(event, channel, now) } }
        }
        // With no channels there is nothing to zip, so an empty list is returned directly.
        if (singles.isEmpty()) return Single.just(emptyList())
        // The zip combiner gets untyped results, so filterIsInstance restores the list type before
        // the results are merged.
        return Single.zip(singles) { results ->
            results
                .filterIsInstance<List<ProgramEventItem>>()
                .flatten()
                .distinct()
                .sortedBy { it.startAt }
                .filter { it.competitionId == competition.id }
        }
    }

    private val getChannels = GetChannelsByIdsInteractor()

    override fun interact(params: CompetitionInfo): Single<CompetitionEventsCalendarItem?> {
        return getChannels.interact(PaginatedByIdsParams(params.channelsIds))
            .flatMap { channels ->
                val info = CompetitionCalendarInfo.fromCompetition(params, channels.items)
                loadMatchesCalendarEvents(params, channels.items)
                    .map { if (it.isNotEmpty()) CompetitionEventsCalendarItem.fromEvents(info, it) else null }
            }
    }

    class DaysLimit(
        val forward: Int,
        val backward: Int
    )
}
