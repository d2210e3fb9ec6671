/*
 * Groups a channel's events by day over a window around today. It loads the channel details,
 * chooses the backward and forward day counts and fetches the raw events for the whole window in
 * one call. It then hands each day the events that overlap it, converted with the channel's name,
 * logo and catch-up period.
 */
package com.talnemex.v3.interactors.events

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.utils.ConfigManager
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.EventsByDay
import com.talnemex.v3.items.ProgramEventItem
import rx.Single
import java.util.Date
import java.util.concurrent.TimeUnit

class ObserveChannelEventsByDaysInteractor(
    private val daysBackwardPeriod: Int? = null,
    private val daysForwardPeriod: Int? = null
) : SingleInteractor<List<EventsByDay>, String> {
    companion object {
        private val validChannelGuideDaysBackwardInterval = 0..21
    }

    private val ntp = Ntp.getInstance(TvApplication.getInstance())

    override fun interact(params: String): Single<List<EventsByDay>> {
        return ChannelsDetailsCache.get(params).flatMap { channel ->
            val today = Day.fromTime(Date(ntp.currentTimeMillis))
            // A value given to the constructor is used first, and otherwise the configured forward
            // page size.
            val forward = daysForwardPeriod ?: ConfigManager.getInstance().config.epgPageDaysForward
            // Backward days come from the constructor first. Next comes the channel's catch-up
            // period in whole days, but only when it lies in 0..21. Otherwise the config value is
            // used, so a 30-day catch-up falls back to config.
            val backward = daysBackwardPeriod
                ?: channel.info.catchupPeriod?.toTimeInterval(TimeUnit.DAYS)?.toInt()?.takeIf {
                    it in validChannelGuideDaysBackwardInterval
                } ?: ConfigManager.getInstance().config.epgPageDaysBackward

            // With backward 7 and forward 3, the range covers 11 days, today included.
            val daysRange = today.copyWithDaysOffset(-backward).rangeTo(today.copyWithDaysOffset(forward))

            val start = daysRange.start
            val end = daysRange.endInclusive

            EventsManager
                .getOrLoadEventsByInterval(channel.id, start.startAt, end.endAt)
                .map { allRawEvents ->
                    daysRange.map { day ->
                        val now = Date(ntp.currentTimeMillis)
                        val eventsPerDay = allRawEvents
                            .filter { event -> event.startAt.before(day.endAt) && event.endAt.after(day.startAt) }
                            .map {
                                ProgramEventItem.fromRaw(
                                    raw = it,
                                    catchupPeriod = channel.info.catchupPeriod,
                                    channelName = channel.info.name,
                                    channelLogo = channel.info.logo,
                                    now = now
                                )
                            }

                        EventsByDay(day, eventsPerDay)
                    }
                }
        }
    }
}
