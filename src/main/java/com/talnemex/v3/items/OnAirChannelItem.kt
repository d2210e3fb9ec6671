/*
 * Holds a channel card and what is on air on it now; fromChannel builds one from a
 * ShortChannelItem and an optional EventItem. The id and identity both come from the channel's id.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId

import java.io.Serializable
import java.util.Date

/** A channel card with what is on air on it now and, when it has one, the stream its card previews. */
data class OnAirChannelItem(
    val channel: Channel,
    val currentEvent: Event?,
    val scheduleUnavailable: Boolean = false,
    val playbackSource: String? = null
) : WithId, WithContentIdentity, Serializable {
    override val id: String get() = channel.id

    override val identity: ContentIdentity get() = ContentIdentity.channel(channel.id)

    val contentIdentity: ContentIdentity get() = identity

    data class Channel(
        val id: String,
        val name: String,
        val logo: Image?,
        val image: Image?,
        val favorite: Boolean = false,
        val period: PeriodItem? = null,
        val marker: Marker? = null
    ) : Serializable

    data class Event(val name: String, val startDate: Date?, val endDate: Date?) : Serializable

    companion object {
        /**
         * Only a ProgramEventItem becomes the current event, so null or another event kind leaves
         * it null. The icon serves as both logo and image, and scheduleUnavailable and
         * playbackSource keep their defaults.
         */
        @JvmStatic
        fun fromChannel(item: ShortChannelItem, event: EventItem? = null) = OnAirChannelItem(
            Channel(item.id, item.name, item.icon, item.icon, item.favorite, item.catchupPeriod, item.marker),
            (event as? ProgramEventItem)?.let { Event(it.name, it.startAt, it.endAt) }
        )
    }
}
