/*
 * Turns a movie's or series' VodDto into what the details screens show, with a fallback for each
 * part the DTO leaves out.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.CastMemberDto
import com.talnemex.v3.dto.VodDto
import java.util.Date
import java.util.concurrent.TimeUnit

/** What the details screens show of a movie or a series: its description, people, dates and first trailer. */
data class BaseVodInfo(
    override val id: String,
    val name: String,
    val preview: Image?,
    val trailer: TrailerItem?,
    val descriptionHtml: String,
    val releaseDate: Date?,
    val countries: List<String>,
    val directors: List<String>,
    val writers: List<String>,
    val actors: List<String>,
    val genres: List<String>,
    /** The age limit as shown, e.g. "16+"; null without one. */
    val ageRestrictionTag: String?,
    val durationInMinutes: Int
) : WithId {

    companion object {
        /**
         * Takes only the first trailer. The description prefers the HTML text, then the plain one,
         * then empty. Null countries and nameless genres are dropped, and an age limit of 16
         * becomes "16+". The duration is whole minutes, rounded down: 5400 seconds give 90, 5459
         * also give 90, and a missing duration gives 0.
         */
        fun fromSeriesDto(dto: VodDto) = BaseVodInfo(
            id = dto.id,
            name = dto.name,
            preview = Image.fromVodImages(dto.images),
            trailer = dto.trailers?.firstOrNull()?.let { TrailerItem(it.id, it.slug, it.name, Image.fromVodImages(it.images)) },
            descriptionHtml = dto.descriptionHtml ?: dto.description.orEmpty(),
            releaseDate = parseApiDate(dto.releaseDate),
            countries = dto.countries.orEmpty().filterNotNull(),
            directors = CastMemberDto.directors(dto.castMembers),
            writers = CastMemberDto.writers(dto.castMembers),
            actors = CastMemberDto.actors(dto.castMembers),
            genres = dto.genres.orEmpty().mapNotNull { it.name },
            ageRestrictionTag = dto.ageLimit?.let { "$it+" },
            durationInMinutes = TimeUnit.SECONDS.toMinutes(dto.durationSec ?: 0).toInt()
        )
    }
}
