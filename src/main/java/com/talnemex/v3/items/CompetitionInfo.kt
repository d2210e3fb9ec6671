package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.CompetitionDto
import java.util.Date

/** A competition: its name, logo, the time it runs and the channels that show its matches. */
data class CompetitionInfo(
    override val id: String,
    val name: String,
    val logo: Image?,
    val startAt: Date,
    val endAt: Date,
    val channelsIds: List<String>
) : WithId {

    companion object {
        /** Without dates the competition spans all time. */
        fun fromDto(dto: CompetitionDto) = CompetitionInfo(
            dto.id,
            dto.name.orEmpty(),
            Image.logo(dto.images),
            parseApiDate(dto.startAt) ?: Date(0),
            parseApiDate(dto.endAt) ?: Date(Long.MAX_VALUE),
            dto.channelIds.orEmpty()
        )
    }
}
