/*
 * Loads event details in two stages. It first fetches the short event, then uses that response's
 * channel and program ids to fetch channel details, program info and catch-up blackouts together.
 * The item is built with the current time from Ntp.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.v3.items.EventDetailsItem
import rx.Single
import java.util.Date

object LastLoadedEventDetailsCache : LastLoadedItemCache<EventDetailsItem, String>() {
    /**
     * The getter creates a new `Api` on each access.
     */
    private val api get() = Api()

    private val ntp = Ntp.getInstance(TvApplication.instance)

    override fun load(id: String): Single<EventDetailsItem> {
        return api.getShortEventDetails(id).flatMap { response ->
            Single.zip(
                    ChannelsDetailsCache[response.channelId],
                    LastLoadedProgramCache[response.programId.orEmpty()],
                    BlackoutsCache.getCatchupBlackoutIntervals(response.channelId)
            ) { channel, program, blackouts ->
                EventDetailsItem.fromDto(response, channel, program, blackouts, Date(ntp.currentTimeMillis))
            }
        }
    }
}
