package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.utils.Interval
import com.talnemex.v3.dto.ProgramEventDto
import java.io.Serializable
import java.util.Date

/**
 * A program event as the EPG holds it, before it is set against a channel and the current time.
 * [catchupBlackedOut] tells that the event overlaps a catch-up blackout, so it can't be replayed.
 */
data class RawEventItem(
    override val id: String,
    val channelId: String,
    val programId: String,
    val name: String,
    val subtitle: String?,
    val descriptionHtml: String,
    val startAt: Date,
    val endAt: Date,
    val preview: Image?,
    val ageRestrictionTag: String? = null,
    val competitionId: String? = null,
    val seasonNumber: String? = null,
    val episodeNumber: String? = null,
    val catchupBlackedOut: Boolean = false
) : WithId, Serializable {

    companion object {
        fun fromDto(dto: ProgramEventDto, blackouts: List<Interval>): RawEventItem {
            val startAt = parseApiDate(dto.startAt) ?: Date(0)
            val endAt = parseApiDate(dto.endAt) ?: startAt
            return RawEventItem(
                id = dto.id,
                channelId = dto.channelId,
                programId = dto.programId.orEmpty(),
                name = dto.title.orEmpty(),
                subtitle = null,
                descriptionHtml = dto.descriptionHtml.orEmpty(),
                startAt = startAt,
                endAt = endAt,
                preview = Image.preview(dto.images) ?: Image.fromDto(dto.images?.firstOrNull()),
                catchupBlackedOut = blackouts.any { it.overlaps(startAt, endAt) },
                competitionId = dto.competitionId
            )
        }
    }
}
