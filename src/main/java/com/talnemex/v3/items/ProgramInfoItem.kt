/*
 * Turns a program DTO into a display item with cleaned-up lists. Null or blank names are dropped,
 * a missing list becomes empty, and cast members are split by role.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.CastMemberDto
import com.talnemex.v3.dto.ProgramDto

data class ProgramInfoItem(
    override val id: String,
    val genres: List<String>,
    val countries: List<String>,
    val productionYear: Int?,
    val actors: List<String>,
    val directors: List<String>,
    val writers: List<String>,
    val preview: List<Image>,
    val programType: String?
) : WithId {
    companion object {
        /**
         * Genres and countries drop null and blank entries, and preview keeps only images of type
         * "preview" that Image.livePreview turns into a non-null value.
         */
        fun fromDto(dto: ProgramDto) = ProgramInfoItem(
            id = dto.id,
            genres = dto.genres?.mapNotNull { it.name?.takeIf(String::isNotBlank) }.orEmpty(),
            countries = dto.countries?.filterNotNull()?.filterNot(String::isBlank).orEmpty(),
            programType = dto.programType?.name,
            productionYear = dto.productionYear,
            actors = CastMemberDto.actors(dto.castMembers),
            directors = CastMemberDto.directors(dto.castMembers),
            writers = CastMemberDto.writers(dto.castMembers),
            preview = dto.images?.filter { it.type == "preview" }?.mapNotNull { Image.livePreview(it) }
                .orEmpty()
        )
    }
}
