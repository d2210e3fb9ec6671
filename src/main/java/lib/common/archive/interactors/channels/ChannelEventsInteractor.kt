/*
 * Loads three things together: the region, the channel's catch-up blackout intervals and the
 * channel's details. It then asks the API for the channel's short events one day at a time, going
 * back from the NTP time, and joins the days. Every event is built against that same moment, and
 * only the unique catch-up events are kept, newest first. A failure at any step fails the whole
 * Single.
 */
package lib.common.archive.interactors.channels

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.BlackoutsCache
import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.entities.RegionUidCache
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventItem
import rx.Observable
import rx.Single
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The events of a channel that can be watched in its archive: those of the last [days] days (today
 * included) that catch-up still covers, the newest first.
 */
class ChannelEventsInteractor(private val days: Int) : SingleInteractor<List<ProgramEventItem>, String> {
    /**
     * The time comes from NTP rather than the device clock, so the days asked for follow that
     * time.
     */
    private val ntp = Ntp.getInstance(TvApplication.instance)

    override fun interact(params: String): Single<List<ProgramEventItem>> =
        Single.zip(
            RegionUidCache.get(),
            BlackoutsCache.getCatchupBlackoutIntervals(params),
            ChannelsDetailsCache[params]
        ) { regionUid, blackouts, channel -> Triple(regionUid, blackouts, channel) }
            .flatMap { (regionUid, blackouts, channel) ->
                val now = Date(ntp.currentTimeMillis)
                // At least one day is asked for, even when days is 0 or negative. For example,
                // days 3 gives offsets 0, 1 and 2: today and the two days before it.
                Observable.range(0, days.coerceAtLeast(1))
                    .concatMap { dayBack ->
                        val day = Date(now.time - TimeUnit.DAYS.toMillis(dayBack.toLong()))
                        // concatMap sends the day requests one after another and keeps their pages
                        // in day order. When two days return the same event, distinctBy keeps the
                        // first copy, which comes from the more recent day.
                        Api().getShortEventsByDay(params, day, regionUid).toObservable()
                    }
                    .toList()
                    .toSingle()
                    .map { pages ->
                        pages.flatten()
                            .map {
                                ProgramEventItem.fromDto(it, blackouts, channel.info.catchupPeriod, channel.info.name,
                                    channel.info.logo, now)
                            }
                            .filter { it.type == EventType.CATCHUP }
                            .distinctBy { it.id }
                            .sortedByDescending { it.startAt.time }
                    }
            }
}
