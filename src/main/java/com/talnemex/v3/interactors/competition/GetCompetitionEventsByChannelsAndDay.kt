/*
 * Collects one day's events for a single competition across a fixed set of channels. For each
 * channel, EventsManager supplies the events in the day's interval, which are filtered by
 * competition id and converted to ProgramEventItem. The per-channel lists are then zipped into one
 * list sorted by start time.
 */
package com.talnemex.v3.interactors.competition

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem
import rx.Single
import java.util.Date

class GetCompetitionEventsByChannelsAndDay(private val day: Day,
                                           private val competitionId: String,
                                           private val channels: List<ShortChannelItem>) : SingleInteractor<List<ProgramEventItem>, NoParams> {

    /**
     * The current time from Ntp is read once per channel, when that channel's events arrive, and
     * is passed to each item built from them.
     */
    private val ntp = Ntp.getInstance(TvApplication.getInstance())

    override fun interact(params: NoParams): Single<List<ProgramEventItem>> =
            channels.map { channel ->
                EventsManager.getOrLoadEventsByInterval(channel.id, day.startAt, day.endAt)
                        .map { it.filter { it.competitionId == competitionId } }
                        .map { events ->
                            val now = Date(ntp.currentTimeMillis)
                            events.map { event ->
                                ProgramEventItem.fromRaw(event, channel, now)
                            }
                        }
            }.let {
                when {
                    // With no channels, the result is an empty list and zip is never called.
                    it.isEmpty() -> Single.just(emptyList())
                    else -> Single.zip(it) {
                        // zip delivers the results untyped, so each is cast back to a list. For
                        // example, channels with 2 and 3 events give 5 items ordered by startAt.
                        it.mapNotNull { it as? List<ProgramEventItem> }
                                .flatMap { it }
                                .sortedBy { it.startAt }
                    }
                }
            }
}
