/*
 * Builds a season and its episodes from DTOs, and makes the picker's lighter SeasonItem from
 * either of them.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.SeasonDto
import com.talnemex.v3.dto.VodDto

/** A season of a series with its episodes. */
data class Season(
    override val id: String,
    val number: Int,
    val name: String?,
    val episodes: List<EpisodeInfo>
) : WithId {

    companion object {
        fun fromDto(dto: SeasonDto, series: VodDto): Season {
            // Each episode gets this season and the series to refer to.
            val season = SeasonItem(dto.id, dto.number, dto.name)
            // Episodes are sorted by number, whatever order the server sends; a null list gives
            // none.
            return Season(dto.id, dto.number, dto.name,
                dto.episodes.orEmpty().sortedBy { it.number }.map { EpisodeInfo.fromDto(it, season, series) })
        }
    }
}

/** A season as the season picker shows it. */
data class SeasonItem(
    override val id: String,
    val number: Int,
    val name: String?
) : WithId {

    companion object {
        fun from(season: Season) = SeasonItem(season.id, season.number, season.name)
    }
}
