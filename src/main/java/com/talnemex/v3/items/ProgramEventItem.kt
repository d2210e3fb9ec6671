/*
 * Builds the program-event item shown for a channel's schedule from a raw event or a DTO. Timing,
 * channel, preview and type data live in the embedded info item, and the class mirrors them as
 * read-only properties. Only the sharing text, subtitle, description and season/episode data are
 * derived here, so a change in event state has to go through the info item.
 */
package com.talnemex.v3.items

import android.content.Context
import com.talnemex.lib.R
import com.talnemex.utils.Interval
import com.talnemex.v3.dto.ProgramEventDto
import com.talnemex.v3.utils.ContentSharingHelper
import java.util.Date

data class ProgramEventItem(
    val subtitle: String,
    val descriptionHtml: String,
    val programId: String,
    val ageRestrictionTag: String?,
    val share: String,
    val competitionId: String?,
    val info: ProgramEventInfoItem,
    val seasonNumber: String?,
    val episodeNumber: String?
) : EventItem {

    /**
     * These mirrors are set once when the object is built, but copy() runs the constructor again,
     * so a copy with a new info also refreshes type and isFuture.
     */
    override val id: String = info.id
    override val identity: ContentIdentity = info.identity
    val name: String = info.name
    val startAt: Date = info.startAt
    val endAt: Date = info.endAt
    val preview: Image? = info.preview
    val channelId: String = info.channelId
    val channelName: String = info.channelName
    val channelLogo: Image? = info.channelLogo
    override val type: EventType = info.type
    val isFuture: Boolean = info.isFuture

    /**
     * Hands the current time to the info item so it can work out the type again; by default the
     * existing reminder flag is kept.
     */
    fun copyWithValidType(now: Date, hasReminder: Boolean = info.hasReminder) =
        copy(info = info.copyWithValidType(now, hasReminder))

    override fun withCurrentTime(now: Date): EventItem = copyWithValidType(now)

    /**
     * A label appears only when both numbers are present, and fromRaw has already turned blank
     * numbers into null.
     */
    fun seasonEpisodeLabel(context: Context): String? = if (seasonNumber != null && episodeNumber != null) {
        context.getString(R.string.season_and_episode_format, seasonNumber, episodeNumber)
    } else {
        null
    }

    companion object {
        /**
         * The DTO is first turned into a RawEventItem with the blackout intervals applied, then
         * built like any other raw event.
         */
        fun fromDto(
            dto: ProgramEventDto,
            blackouts: List<Interval>,
            catchupPeriod: PeriodItem?,
            channelName: String,
            channelLogo: Image? = null,
            now: Date
        ) = fromRaw(
            raw = RawEventItem.fromDto(dto, blackouts),
            catchupPeriod = catchupPeriod,
            channelName = channelName,
            channelLogo = channelLogo,
            now = now,
        )

        /**
         * Takes the catchup period, name and icon from the channel, so callers holding a
         * ShortChannelItem need not unpack it.
         */
        fun fromRaw(raw: RawEventItem, channel: ShortChannelItem, now: Date) = fromRaw(
            raw = raw,
            catchupPeriod = channel.catchupPeriod,
            channelName = channel.name,
            channelLogo = channel.icon,
            now = now
        )

        /**
         * The subtitle is never null here, and the share text is built from the raw event's id and
         * name.
         */
        fun fromRaw(
            raw: RawEventItem,
            catchupPeriod: PeriodItem?,
            channelName: String,
            channelLogo: Image? = null,
            now: Date
        ) = ProgramEventItem(
            subtitle = raw.subtitle.orEmpty(),
            descriptionHtml = raw.descriptionHtml,
            programId = raw.programId,
            ageRestrictionTag = raw.ageRestrictionTag,
            share = ContentSharingHelper.channelMessage(raw.id, raw.name),
            competitionId = raw.competitionId,
            info = ProgramEventInfoItem.fromRaw(
                raw = raw,
                catchupPeriod = catchupPeriod,
                channelName = channelName,
                channelLogo = channelLogo,
                now = now
            ),
            seasonNumber = raw.seasonNumber.takeUnless { it.isNullOrBlank() },
            episodeNumber = raw.episodeNumber.takeUnless { it.isNullOrBlank() },
        )
    }
}
