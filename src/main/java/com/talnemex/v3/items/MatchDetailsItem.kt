/*
 * Assembles a match details item from a MatchDetailsDto. fromDto builds the optional program event
 * when both a DTO event and a channel exist. It then derives the playable info for that event and
 * takes the channel's live playable info. Finally it picks the description and maps the highlights
 * using the built info's title and start time. playableInfo later chooses between the two playable
 * infos by the event type carried in info.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.utils.Interval
import com.talnemex.v3.dto.MatchDetailsDto
import java.util.Date

data class MatchDetailsItem(val info: MatchInfoItem,
                            val descriptionHtml: String?,
                            val livePlayableInfo: PlayableContentInfo?,
                            val eventPlayableInfo: PlayableContentInfo?,
                            val highlights: List<MatchHighlightItem>,
                            val event: ProgramEventItem?) : WithId, WithContentIdentity, WithPlayableContentInfo {

    override val id: String = info.id
    override val identity = ContentIdentity.match(id)

    /**
     * A catch-up event plays the recorded event and a current one plays the live channel. Any
     * other type, or no event at all, gives null.
     */
    override val playableInfo = info.event?.type?.let {
        when (it) {
            EventType.CATCHUP -> eventPlayableInfo
            EventType.CURRENT -> livePlayableInfo
            else -> null
        }
    }

    companion object {
        fun fromDto(dto: MatchDetailsDto,
                    now: Date,
                    channel: ChannelDetailsItem? = null,
                    catchupBlackouts: List<Interval> = emptyList()): MatchDetailsItem {
            // The event is null unless the DTO has an event and a channel is given, because its
            // catch-up period, name and logo come from the channel.
            val event = dto.event?.let {
                channel?.let {
                    ProgramEventItem.fromDto(dto = dto.event!!,
                            blackouts = catchupBlackouts,
                            catchupPeriod = channel.info.catchupPeriod,
                            channelName = channel.info.name,
                            channelLogo = channel.info.logo,
                            now = now)
                }
            }
            val event2play = channel?.let { event?.let { PlayableContentInfo.fromChannelEvent(channel, it) } }
            val currentPlayableInfo = channel?.playableInfo

            val info = MatchInfoItem.fromDetailsDto(dto, event?.info)
            // A blank DTO description falls back to the event's description, so "  " yields
            // event?.descriptionHtml.
            val descriptionHtml = dto.descriptionHtml?.takeIf { it.isNotBlank() } ?: event?.descriptionHtml
            val highlights = dto.highlights?.map { MatchHighlightItem.fromDto(it, info.title, info.startAt) } ?: emptyList()

            return MatchDetailsItem(
                    info = info,
                    descriptionHtml = descriptionHtml,
                    livePlayableInfo = currentPlayableInfo,
                    eventPlayableInfo = event2play,
                    highlights = highlights,
                    event = event)
        }
    }
}
