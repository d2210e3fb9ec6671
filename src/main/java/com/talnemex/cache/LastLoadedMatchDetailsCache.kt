/*
 * Loads match details and converts them into an item using the current time from Ntp. When the
 * match carries an event with a channel id, the item is also given that channel's details and
 * catch-up blackouts. Otherwise it is built from the match alone.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.v3.items.MatchDetailsItem
import rx.Single
import java.util.Date

object LastLoadedMatchDetailsCache : LastLoadedItemCache<MatchDetailsItem, String>() {
    private val api = Api()

    private val ntp = Ntp.getInstance(TvApplication.instance)

    override fun load(id: String): Single<MatchDetailsItem> {
        return api.getMatchDetails(id).flatMap { matchDto ->
            val channelId = matchDto.event?.channelId
            // Both the event and its channel id must be non-null, or the channel lookups are
            // skipped.
            if (matchDto.event != null && channelId != null) {
                Single.zip(
                        ChannelsDetailsCache[channelId],
                        BlackoutsCache.getCatchupBlackoutIntervals(channelId)
                ) { channel, blackouts ->
                    MatchDetailsItem.fromDto(matchDto, Date(ntp.currentTimeMillis), channel, blackouts)
                }
            } else {
                val date = Date(ntp.currentTimeMillis)
                Single.just(MatchDetailsItem.fromDto(matchDto, date))
            }
        }
    }
}
