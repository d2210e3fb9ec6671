package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.MatchDetailsDto
import java.util.Date

/** A match as lists and its details show it: its competitors with their scores, where and when it is played. */
data class MatchInfoItem(
    override val id: String,
    val competitionId: String?,
    val title: String,
    val startAt: Date,
    val firstCompetitor: MatchCompetitorItem?,
    val secondCompetitor: MatchCompetitorItem?,
    val stageLabel: String?,
    val stadiumName: String,
    val cityName: String,
    val banner: Image?,
    /** The broadcast of the match, if a channel shows it. */
    val event: ProgramEventInfoItem?,
    /** The group (table) of the stage the match is played in; null when its stage has no groups. */
    val stageUnitId: String? = null
) : WithId, WithContentIdentity {

    override val identity: ContentIdentity get() = ContentIdentity.match(id)

    companion object {
        /** Without a title of its own the match takes its broadcast's; without a start time, the broadcast's. */
        fun fromDetailsDto(dto: MatchDetailsDto, event: ProgramEventInfoItem?) = MatchInfoItem(
            id = dto.id,
            competitionId = dto.competitionId,
            title = dto.title ?: event?.name.orEmpty(),
            startAt = parseApiDate(dto.startAt) ?: event?.startAt ?: Date(0),
            firstCompetitor = MatchCompetitorItem.fromDto(dto.competitors?.getOrNull(0), dto.results),
            secondCompetitor = MatchCompetitorItem.fromDto(dto.competitors?.getOrNull(1), dto.results),
            stageLabel = dto.stageTitle,
            stadiumName = dto.stadium.orEmpty(),
            cityName = dto.city.orEmpty(),
            banner = Image.fromImages(dto.images),
            event = event,
            stageUnitId = dto.stageUnitId
        )
    }
}
