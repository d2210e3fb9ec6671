/*
 * Each day's chunk is built in two steps. The region uid and the channel's catch-up blackout
 * intervals are fetched together first. Then the day's short events are fetched and turned into
 * items against the current network time. Both the forward and the backward reach are measured
 * from today on the Ntp clock, not the device clock.
 */
package app.shared.presentation.interactors.events

import app.shared.lists.core.interactors.PagedItemsChunkInteractor
import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.BlackoutsCache
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.v3.entities.RegionUidCache
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.params.EventsByDayParams
import rx.Single
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The schedule of a channel a day at a time, in start order. The day after follows up to [DAYS_AHEAD]
 * days from today; the day before goes back as far as the channel's catch-up period reaches (today
 * only without catch-up).
 */
class GetEventsByDayInteractor : PagedItemsChunkInteractor<EventsByDayParams, ProgramEventItem> {
    private val ntp = Ntp.getInstance(TvApplication.instance)

    /**
     * Today by the Ntp clock.
     */
    private fun today() = Day.fromDate(Date(ntp.currentTimeMillis))

    override fun interact(params: EventsByDayParams): Single<ItemsChunk<EventsByDayParams, ProgramEventItem>> =
        Single.zip(RegionUidCache.get(), BlackoutsCache.getCatchupBlackoutIntervals(params.channel.id)) { regionUid, blackouts ->
            regionUid to blackouts
        }.flatMap { (regionUid, blackouts) ->
            Api().getShortEventsByDay(params.channel.id, params.day.middleOfTheDay, regionUid).map { events ->
                val now = Date(ntp.currentTimeMillis)
                val items = events
                    .map { ProgramEventItem.fromDto(it, blackouts, params.channel.catchupPeriod, params.channel.name, params.channel.icon, now) }
                    .sortedBy { it.startAt.time }
                // Example, with today as day 10 and DAYS_AHEAD 7: day 16 gets next day 17, since
                // 17 <= 17. Day 17 gets null, since 18 > 17, so the list ends at day 17.
                val next = params.day.copyWithDaysOffset(1).takeIf { it <= today().copyWithDaysOffset(DAYS_AHEAD) }
                ItemsChunk(items, next?.let { params.copy(day = it) })
            }
        }

    override fun previousChunkParams(params: EventsByDayParams): EventsByDayParams? {
        // A channel with no catch-up period counts as 0 days, so the day before today is refused.
        // Example: with 3 days and today as day 10, day 8 gives day 7, and day 7 gives null, since
        // 6 < 7.
        val catchupDays = (params.channel.catchupPeriod?.getDuration(TimeUnit.DAYS) ?: 0L).toInt()
        val previous = params.day.copyWithDaysOffset(-1)
        return if (previous >= today().copyWithDaysOffset(-catchupDays)) params.copy(day = previous) else null
    }

    private companion object {
        const val DAYS_AHEAD = 7
    }
}
